package com.pellero.software.chicken.box.free.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.pellero.software.chicken.box.free.engine.scenes.Scene;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer owning shaders, scene and touch state. AddEvent queues events, which onDrawFrame
 * consumes.
 */
public class Engine implements GLSurfaceView.Renderer {

    // openGL glue
    public int vertexTexHandle, pixelTexHandle, vertexLineHandle, pixelLineHandle;
    /**
     * -1 means no GL programs exist yet, so tearDown skips deleting them.
     */
    public int programTexHandle=-1;
    public int programLineHandle=-1;
    public int shaderVarTex_Texture, shaderVarTex_Screen, shaderVarTex_Position, shaderVarTex_UV; // handles for the texture shader
    public int shaderVarLine_Position, shaderVarLine_Screen, shaderVarLine_Color; // handles for the line shader

    //states
    public Scene scene;
    public boolean DEBUG;
    public long timer = System.currentTimeMillis();
    public int tileSize;
    public int meterInPixels;
    public int w,h;

    public ArrayList<TouchPointer> touchPointers = new ArrayList<>();

    // components
    public ContentManager contentMan;
    public TextureManager texMan;
    public FontRenderer fontRenderer;
    public SaveManager saveMan;

    // matrices
    public float[] uScreen = new float[16];

    // settings
    public Hashtable<String,String> settings;

    // helpers
    public Random rnd = new Random();
    public ArrayList<Event> eventQueue;
    public boolean firstFrameRendered = false;
    public Context context;


    /**
     * Only CPU-side resources load here; GL objects wait for setup, once a surface exists.
     */
    public Engine(ContentManager contentMan, Context context) {
        this.context = context;

        // load base components
        this.contentMan = contentMan;
        this.saveMan = new SaveManager(this.contentMan);

        texMan = new TextureManager(this.contentMan);

        // laod settings
        settings = Helper.ExtractSettings(this.contentMan, "startup.txt");

        // create graphics helpers
        fontRenderer = new FontRenderer(settings.get("default_font"));

        // create queue
        eventQueue = new ArrayList<>();

        // view fps?
        if(settings.containsKey("debug")) {
            // The debug overlay is on only when the setting is exactly "1".
            DEBUG = (settings.get("debug").equals("1"));
        }else{DEBUG = false;}

        this.fpsLimitStart = System.currentTimeMillis();
    }

    public void setup(){
        // Frees earlier programs and textures so repeated surface changes don't pile them up. It
        // runs before the scene loads, so the scene's textures are not freed.
        tearDown();

        // load default scripts from filesystem
        String vertexSrcTex = contentMan.GetTextFile(settings.get("vshader_tex"));
        String pixelSrcTex = contentMan.GetTextFile(settings.get("pshader_tex"));
        String vertexSrcLine = contentMan.GetTextFile(settings.get("vshader_line"));
        String pixelSrcLine = contentMan.GetTextFile(settings.get("pshader_line"));

        // create shader
        vertexTexHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrcTex);
        pixelTexHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, pixelSrcTex);
        vertexLineHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrcLine);
        pixelLineHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, pixelSrcLine);
        programTexHandle = createProgram(vertexTexHandle,pixelTexHandle);
        programLineHandle = createProgram(vertexLineHandle,pixelLineHandle);

        // get the handles for uScreen and other variables in the program
        shaderVarTex_Texture = GLES20.glGetUniformLocation(programTexHandle, "uTexture");
        shaderVarTex_Screen = GLES20.glGetUniformLocation(programTexHandle, "uScreen");
        shaderVarTex_Position = GLES20.glGetAttribLocation(programTexHandle, "aPosition");
        shaderVarTex_UV = GLES20.glGetAttribLocation(programTexHandle, "aTexPos");
        shaderVarLine_Screen = GLES20.glGetUniformLocation(programLineHandle, "uScreen");
        shaderVarLine_Position = GLES20.glGetAttribLocation(programLineHandle, "vPosition");
        shaderVarLine_Color = GLES20.glGetUniformLocation(programLineHandle, "vColor");

        // create font renderer
        fontRenderer.LoadTextures(texMan);
        // Glyphs are a quarter tile: w=1080 gives tileSize 180 and 45-pixel glyphs.
        fontRenderer.Resize(tileSize/4);
    }
    /**
     * Stores the scene, if one is loaded, as last_scene for the next surface change, then frees GL
     * objects only if setup has run.
     */
    public void tearDown(){
        // save
        if(scene != null) saveMan.settings.put("last_scene", scene.path);
        saveMan.Save();

        if(programTexHandle != -1){
            // delete shaders
            GLES20.glDeleteProgram(programTexHandle);
            GLES20.glDeleteProgram(programLineHandle);
            GLES20.glDeleteShader(vertexTexHandle);
            GLES20.glDeleteShader(pixelTexHandle);
            GLES20.glDeleteShader(vertexLineHandle);
            GLES20.glDeleteShader(pixelLineHandle);

            // delete Textures
            texMan.TearDown();
        }
    }
    /**
     * On compile failure the shader is deleted and the info log thrown.
     */
    private int loadShader(int type, String shaderCode){
        //create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        //or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        if (shader == 0) throw new RuntimeException("Error creating shader!");

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // error corrections
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0){
            String error = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Error compiling shader: "+error);
        }

        //return the shader
        return shader;
    }
    /**
     * On link failure the program is deleted and the info log thrown.
     */
    private int createProgram(int vertexShader, int fragmentShader){
        // create an empty OpenGL ES Program
        int program = GLES20.glCreateProgram();

        if (program == 0) throw new RuntimeException("Error creating program!");

        // add the vertex shader to do program
        GLES20.glAttachShader(program, vertexShader);
        // add the fragment shader to do program
        GLES20.glAttachShader(program, fragmentShader);
        // create OpenGL ES program executables
        GLES20.glLinkProgram(program);

        // error corrections
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS,linked,0);
        if (linked[0] == 0){
            String error = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Error in program linking: "+error);
        }

        // retun the program
        return program;
    }

    /**
     * All GL setup is in onSurfaceChanged, which runs after creation and on every size change.
     */
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    }
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        this.w = w;
        this.h = h;
        // Six tiles across: w=1080 gives 180 px tiles and 234 px per meter.
        tileSize = w / 6;
        meterInPixels = (int)(tileSize*1.3f);

        // setup other things
        setup();

        // create scene
        if(saveMan.settings.containsKey("last_scene")){
            // try load game session
            this.scene = Scene.Load(this, saveMan.settings.get("last_scene"));

        }else{
            // else load startup scene
            this.scene = Scene.Load(this, settings.get("startup_scene"));
        }

        // viewport and alpha blending
        GLES20.glViewport(0, 0, w, h);
        // Standard alpha blending for textured sprites.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // enable z buffer
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // LEQUAL lets a later draw at equal depth replace an earlier one; clearing to 1 sets the
        // far end.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glClearDepthf(1f);

        // Pixel coordinates, origin top-left, y down. near=100, far=-100 maps z to z/100, so z=-99
        // lands at -0.99, in front.
        Matrix.orthoM( uScreen,0,0f,w,h,0f,100f,-100f);

        // pass the window size to the scene
        scene.SetWindowSize(w,h);
    }

    private long fpsLimitStart;
    private long fpsLimitEnd;
    /**
     * Caps frames at about 10 per second: if 30 ms passed since the last frame, it sleeps 70 ms.
     */
    public void limitFPS(){
        int  limit= 100;

        // wait until at least limit ms have passed since the last frame
        fpsLimitEnd = System.currentTimeMillis();
        if((fpsLimitEnd-fpsLimitStart)<limit) {
            try {
                Thread.sleep(limit-(fpsLimitEnd-fpsLimitStart));
            } catch (Exception e) {
            }
        }
        // Taken after the sleep, so the next wait counts from here.
        fpsLimitStart = System.currentTimeMillis();
    }
    public void onDrawFrame(GL10 unused) {
        // No scene exists before the first onSurfaceChanged.
        if(scene == null)return;

        limitFPS();

        // calculate delta
        long now = System.currentTimeMillis();
        // Includes the limiter's sleep, so usually 100 ms or more. Gaps over 500 ms and the first
        // frame count as 0 so the scene doesn't jump.
        long delta = now - timer;
        timer = now;

        // ignore too large deltas
        if(delta>500){delta = 0;}

        // skip first frame
        if(!firstFrameRendered){delta=0;firstFrameRendered = true;}

        // update everything
        scene.Update(this, delta);

        // handle remaining events; the lock keeps touches from the UI thread out until the clear
        synchronized (eventQueue) {
            for(int i=0; i<eventQueue.size(); i++){
                // Events run after Update and before Render; the queue is emptied afterwards.
                HandleEvent(eventQueue.get(i));
            }
            eventQueue.clear();
        }

        // draw scene
        UpdateCamera(0,0);
        // UpdateCamera(0,0) above undoes the shift text and overlays leave behind.
        scene.Render(programTexHandle, delta);

        // debugging stuff
        if(DEBUG){
            DrawTouches();
            // Skipped when delta is 0, avoiding division by zero; delta 100 shows FPS 10.
            if(delta!=0) fontRenderer.DrawText(
                    this, 0,0, "Delta (ms): "+delta + "\n" +
                            "FPS: "+(1000/delta)+"\n" +
                            "TileSize="+tileSize);
        }
    }

    /**
     * Draws a 200 px white X on each tracked pointer.
     */
    private void DrawTouches(){
        UpdateCamera(0,0);
        for(TouchPointer t : touchPointers){
            int size = 100;
            Helper.RenderLine(this, t.X-size, t.Y-size, t.X + size, t.Y + size, 1f,1f,1f);
            Helper.RenderLine(this, t.X-size, t.Y+size, t.X + size, t.Y - size, 1f,1f,1f);
        }
    }

    /**
     * Moves the origin to pixel (x,y): uScreen[0] is 2/w, uScreen[5] is -2/h. With w=1080, x=540
     * lands at clip x 0.
     */
    public void UpdateCamera(int x, int y){
        uScreen[12] = -1f + uScreen[0]*x;
        uScreen[13] = 1f + uScreen[5]*y; // minus for pixelsize
    }

    // event stuff:
    public void AddEvent(Event event){
        synchronized (eventQueue) {
            eventQueue.add(event);
        }
    }
    public void HandleEvent(Event event){

        // Every event, touch or not, reaches the scene after pointer tracking.
        Log.d("EVENT", event.type + " " + event.data);

        // Touch data must be "pointerId;action;x;y", as built in MainActivity.onTouch.
        if(event.type == Event.EventType.touch){

            // if touch event then update it
            String[] arr = event.data.split(";");

            // extract list
            int pointerId = Integer.parseInt(arr[0]);
            int touch_action = Integer.parseInt(arr[1]);
            int x = Integer.parseInt(arr[2]);
            int y = Integer.parseInt(arr[3]);

            // handle it
            switch (touch_action){
                // A down for a tracked id just moves it, so no id is held twice.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:

                    // look for pointer with same id
                    TouchPointer pointer = null;
                    for (TouchPointer t : touchPointers) {
                        if (t.id == pointerId) {
                            pointer = t;
                            break;
                        }
                    }

                    // if none found
                    if (pointer == null) {
                        // create a new one
                        touchPointers.add(new TouchPointer(pointerId, x, y));
                    } else {
                        // else update it
                        pointer.X = x;
                        pointer.Y = y;
                    }
                    break;

                // Only the pointer at the action index is updated.
                case MotionEvent.ACTION_MOVE:
                    for (TouchPointer t : touchPointers) {
                        if (t.id == pointerId) {
                            t.X = x;
                            t.Y = y;
                        }
                    }
                    break;


                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Removes the first pointer with that id; an unknown id changes nothing.
                    for(int i=0; i<touchPointers.size(); i++){
                        // remove that pointer
                        if(touchPointers.get(i).id == pointerId){
                            touchPointers.remove(i);
                            break;
                        }
                    }

                    break;
            }
        }

        // process by scene
        scene.onEvent(event);
    }
}
