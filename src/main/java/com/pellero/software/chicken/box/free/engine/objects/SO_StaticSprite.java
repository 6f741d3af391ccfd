/*
 * A static textured quad, built either from a "name;texture;x;y;z;w;h" string, with the texture
 * loaded later by path, or from an existing texture ID. A nonzero texID makes LoadTextures skip
 * loading. Render uses the same offscreen test as the animation and draws at the position minus
 * the camera. Update and onEvent do nothing.
 */
package com.pellero.software.chicken.box.free.engine.objects;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SO_StaticSprite extends SceneObject
{
    private int texID=0;
    private String texName;

    public int posX,posY,posZ,sizeX,sizeY;

    public boolean mirrorX;

    private float[] vertices;
    FloatBuffer vertBuffer;

    /**
     * Takes a texture ID that is already loaded. If it is nonzero, LoadTextures leaves it in
     * place, and texName stays unset.
     */
    public SO_StaticSprite(String name,int texID,int posX,int posY,int posZ,int sizeX,int sizeY)
    {
        this.name=name;
        this.texID=texID;
        this.posX=posX;
        this.posY=posY;
        this.posZ=posZ;
        this.sizeX=sizeX;
        this.sizeY=sizeY;
        Resize();
    }

    public SO_StaticSprite(String data)
    {
        String[] spl=data.split(";");

        name=spl[0];
        texName=spl[1];
        posX=Integer.parseInt(spl[2]);
        posY=Integer.parseInt(spl[3]);
        // Example: "rock;rock.png;5;6;1;32;16" places a 32x16 quad at 5,6 with z 1.
        posZ=Integer.parseInt(spl[4]);
        sizeX=Integer.parseInt(spl[5]);
        sizeY=Integer.parseInt(spl[6]);

        Resize();
    }

    public void Resize()
    {
        // Swaps u between 0 and 1 to flip the texture left to right. Changing mirrorX only takes
        // effect on the next Resize.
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

        vertBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The absolute put leaves the buffer position at 0, unlike the relative put in the other
        // objects. RenderTriangles sets the position anyway.
        for(int i=0;i<vertices.length;i++)
            vertBuffer.put(i,vertices[i]);
    }

    @Override
    public void LoadTextures(TextureManager textureMan){
        // 0 serves as the "not loaded yet" value, matching the field's initial value.
        if(texID==0)
            texID=textureMan.GetTextureID(texName);
    }

    @Override
    public void Render(Engine engine,long elapsedTime)
    {
        // Skips drawing when the quad lies wholly outside the screen widened by one tileSize on
        // every side. Example: w 800, tileSize 32, camX 0 and posX 832 gives 832 >= 832, so the
        // quad is skipped.
        if(posX+sizeX<=(camX-engine.tileSize) || posX-camX>=engine.w+engine.tileSize || posY+sizeY<=(camY-engine.tileSize) || posY-camY>=engine.h+engine.tileSize)
            return;

        engine.UpdateCamera(posX-camX,posY-camY);

        Helper.RenderTriangles(engine,vertBuffer,texID);
    }

    @Override
    public void Update(Engine engine,long elapsedTime) {}

    @Override
    public void onEvent(Event e,Engine engine){}
}
