/*
 * An animated sprite whose settings file, named in the data string, supplies "count" frames and a
 * "speed" delay. Frames load from frame_1.png to frame_N.png in that file's folder. Update adds up
 * the elapsed time and moves frameIdx one step forward, or back when reverse is set, each time the
 * total passes the delay. Render skips objects outside the view plus a margin of one tile. mirrorX
 * swaps u coordinates, and Resize must be rerun after changing it.
 */
package com.pellero.software.chicken.box.free.engine.objects;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

public class SO_StaticAnimation extends SceneObject
{
    private String animName;

    public int posX, posY, posZ, sizeX, sizeY;

    public int delay;
    public int frameCount;
    public int frameIdx=0;
    public Hashtable<String,String> settings;
    public boolean reverse,mirrorX;
    public boolean pause=false;

    private float[] vertices;
    FloatBuffer vertBuffer;
    private long elapsedTime = 0;
    private int[] texIDs;

    public SO_StaticAnimation(String data,Engine engine)
    {
        String[] spl=data.split(";");

        name=spl[0];
        animName=spl[1];
        posX=Integer.parseInt(spl[2]);
        posY=Integer.parseInt(spl[3]);
        posZ=Integer.parseInt(spl[4]);
        sizeX=Integer.parseInt(spl[5]);
        sizeY=Integer.parseInt(spl[6]);

        // The file named by animName is parsed as settings. Both "count" and "speed" must be
        // present and numeric, or parseInt throws.
        settings = Helper.ExtractSettings(engine.contentMan,animName);

        frameCount=Integer.parseInt(settings.get("count"));
        delay=Integer.parseInt(settings.get("speed"));
        reverse=false;

        Resize();
    }

    /**
     * The object is placed at 100,100 with z 0 and size 100x100.
     */
    public static SO_StaticAnimation LoadAnimByPath(Engine engine,String name,String path)
    {
        // Builds the same data-string format the constructor parses.
        String line=name+";"+path+";100;100;0;100;100";
        return new SO_StaticAnimation(line,engine);
    }

    public void Resize()
    {
        // The mirrored quad swaps u between 0 and 1, so the texture is drawn flipped left to
        // right.
        if(mirrorX)
        {
            //(x,y,z,u,v)
            vertices = new float[5 * 4];
            vertices[0] = 0;
            vertices[1] = 0;
            vertices[2] = posZ;
            vertices[3] = 1;
            vertices[4] = 0;

            vertices[5] = 0;
            vertices[6] = sizeY;
            vertices[7] = posZ;
            vertices[8] = 1;
            vertices[9] = 1;

            vertices[10] = sizeX;
            vertices[11] = 0;
            vertices[12] = posZ;
            vertices[13] = 0;
            vertices[14] = 0;

            vertices[15] = sizeX;
            vertices[16] = sizeY;
            vertices[17] = posZ;
            vertices[18] = 0;
            vertices[19] = 1;
        }
        else {
            //(x,y,z,u,v)
            vertices = new float[5 * 4];
            vertices[0] = 0;
            vertices[1] = 0;
            vertices[2] = posZ;
            vertices[3] = 0;
            vertices[4] = 0;

            vertices[5] = 0;
            vertices[6] = sizeY;
            vertices[7] = posZ;
            vertices[8] = 0;
            vertices[9] = 1;

            vertices[10] = sizeX;
            vertices[11] = 0;
            vertices[12] = posZ;
            vertices[13] = 1;
            vertices[14] = 0;

            vertices[15] = sizeX;
            vertices[16] = sizeY;
            vertices[17] = posZ;
            vertices[18] = 1;
            vertices[19] = 1;
        }

        // The buffer holds copies of the current size and posZ, so changing them later needs
        // another Resize.
        vertBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertBuffer.put(vertices);
    }

    @Override
    public void LoadTextures(TextureManager textureMan)
    {
        texIDs=new int[frameCount];

        // Example: "anims\\hen\\a.txt" gives folder "anims\\hen\\" and a first frame of
        // "anims\\hen\\frame_1.png". With no backslash, idx is -1 and the folder is empty.
        int idx=animName.lastIndexOf('\\');
        String folder=animName.substring(0,idx+1);

        for(int i=0;i<frameCount;i++)
            texIDs[i]=textureMan.GetTextureID(folder+"frame_"+(i+1)+".png");
    }

    @Override
    public void Render(Engine engine,long elapsedTime)
    {
        // Culling example with tileSize 32 and camX 0: posX -100 with sizeX 50 has its right edge
        // at -50, which is at or below -32, so nothing is drawn.
        if(posX+sizeX<=(camX-engine.tileSize) || posX-camX>=engine.w+engine.tileSize || posY+sizeY<=(camY-engine.tileSize) || posY-camY>=engine.h+engine.tileSize)
            return;

        // texIDs is null until LoadTextures runs, so nothing is drawn before that.
        if(texIDs==null) return;

        engine.UpdateCamera(posX-camX,posY-camY);

        Helper.RenderTriangles(engine,vertBuffer,texIDs[frameIdx]);
    }

    @Override
    public void Update(Engine engine,long elapsedTime)
    {
        // Time still adds up while paused. After unpausing, the first Update past the delay
        // advances one frame.
        this.elapsedTime+=elapsedTime;
        if(this.elapsedTime>delay && !pause)
        {
            // Keeps only the remainder. With delay 100 and a total of 250, the total becomes 50
            // and only one frame step happens, however long the gap was.
            this.elapsedTime=this.elapsedTime%delay;

            if(reverse) {
                frameIdx--;
                // Reverse playback wraps from frame 0 to the last frame. Forward playback below
                // wraps from the last frame back to 0.
                if(frameIdx<0)
                    frameIdx=frameCount-1;
            }
            else {
                frameIdx++;
                if(frameIdx==frameCount)
                    frameIdx=0;
            }
        }
    }

    @Override
    public void onEvent(Event e,Engine engine)
    {

    }
}
