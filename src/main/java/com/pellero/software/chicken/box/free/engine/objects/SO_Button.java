/*
 * A button drawn as one textured quad and built from a "name;texture;x;y;z;w;h" string. On each
 * Update it checks the engine's touch pointers against its rectangle and compares the result with
 * isPressed from the previous frame. From that it queues a buttondown event when a touch first
 * lands and a buttonup event when none remains. texID stays 0 until LoadTextures runs.
 */
package com.pellero.software.chicken.box.free.engine.objects;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;
import com.pellero.software.chicken.box.free.engine.TouchPointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SO_Button extends SceneObject {
    private int texID = 0;
    private String texName;

    public int posX, posY, posZ, sizeX, sizeY;

    public boolean isPressed = false;

    private float[] vertices;
    FloatBuffer vertBuffer;

    /**
     * Example: "play;btn.png;10;20;0;64;32" gives name "play", posX 10, posY 20, posZ 0 and a
     * 64x32 size.
     */
    public SO_Button(String data) {
        String[] spl = data.split(";");

        name = spl[0];
        texName = spl[1];
        posX = Integer.parseInt(spl[2]);
        posY = Integer.parseInt(spl[3]);
        posZ = Integer.parseInt(spl[4]);
        sizeX = Integer.parseInt(spl[5]);
        sizeY = Integer.parseInt(spl[6]);

        Resize();
    }

    /**
     * Corners are in local space, from 0,0 to the size, in the order the triangle strip needs. The
     * position is applied in Render through UpdateCamera.
     */
    public void Resize() {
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

        vertBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertBuffer.put(vertices);
    }

    @Override
    public void LoadTextures(TextureManager textureMan) {
        texID = textureMan.GetTextureID(texName);
    }

    @Override
    public void Render(Engine engine, long elapsedTime) {
        // The offset passed is the position minus the camera, e.g. posX 100 with camX 40 draws at
        // x 60.
        engine.UpdateCamera(posX - camX, posY - camY);

        Helper.RenderTriangles(engine, vertBuffer, texID);
    }

    @Override
    public void Update(Engine engine, long elapsedTime) {
        boolean isTouched=false;
        for (TouchPointer pointer : engine.touchPointers) {
            // The hit area is half-open: with posX 10 and sizeX 64, x from 10 to 73 is inside and
            // 74 is not.
            if (pointer.X >= posX && pointer.X < posX + sizeX) {
                if (pointer.Y >= posY && pointer.Y < posY + sizeY) {
                    isTouched = true;
                    break;
                }
            }
        }

        // Events fire only on a change in touch state. A finger held down over several frames
        // gives a single buttondown.
        if(isTouched && !isPressed)
            engine.AddEvent(new Event(Event.EventType.buttondown,name));
        else if(!isTouched && isPressed)
            engine.AddEvent(new Event(Event.EventType.buttonup,name));
        isPressed = isTouched;
    }

    @Override
    public void onEvent(Event e, Engine engine) {

    }
}
