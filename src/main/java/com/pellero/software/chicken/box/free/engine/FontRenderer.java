/*
 * Draws text from a texture laid out as a 16 by 16 grid of glyphs, one quad per character. The
 * quad has four vertices of five floats each (x, y, depth, u, v) and is sized to tileSize.
 * DrawChar rewrites its texture coordinates for each glyph, copies them into a direct buffer,
 * shifts the camera to the character's position and renders. LoadTextures needs a live texture
 * manager, which Engine.setup supplies before calling Resize.
 */
package com.pellero.software.chicken.box.free.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FontRenderer {
    public int texID;
    public String fontPath;
    public int tileSize;
    /**
     * One means characters and lines sit exactly one tile apart.
     */
    public float stepFactorX = 1f, stepFactorY = 1f;

    private float vertices[];
    FloatBuffer vertBuffer;

    public FontRenderer(String fontPath, int tileSize, float stepFactorX, float stepFactorY){
        this.fontPath = fontPath;
        this.tileSize = tileSize;
        this.stepFactorX = stepFactorX;
        this.stepFactorY = stepFactorY;
        // Resize leaves a zeroed buffer, and the copy fills it.
        Resize(tileSize);
        CopyVerticesToBuffer();
    }
    public FontRenderer(String fontPath, int tileSize){
        this.fontPath = fontPath;
        this.tileSize = tileSize;
        Resize(tileSize);
        CopyVerticesToBuffer();
    }
    public FontRenderer(String fontPath){
        this.fontPath = fontPath;
        tileSize = 16;
        Resize(tileSize);
        CopyVerticesToBuffer();
    }

    public void Resize(int tileSize){
        this.tileSize = tileSize;
        // create vertex buffer
        vertices = new float[]{
                0,0,
                -99, 0, 0, // <- the depth is -99 to assure it is on the top!!!
                0,tileSize,
                -99, 0,1,
                tileSize,0,
                -99, 1, 0,
                tileSize,tileSize,
                -99, 1,1
        };
        // Four bytes per float, so 80 bytes for 20 floats, in native order. DrawChar fills it
        // again before each draw.
        vertBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }
    public void LoadTextures(TextureManager texMan){
        // Asked again on each call, so the font reloads after TextureManager.TearDown.
        texID = texMan.GetTextureID(this.fontPath);
    }

    private void CopyVerticesToBuffer(){
        // Absolute puts leave the buffer position at 0.
        for(int i=0; i<vertices.length; i++){
            vertBuffer.put(i,vertices[i]);
        }
    }

    public void DrawText(Engine e, int x, int y, String text){
        int tx = x;
        for(int i=0; i<text.length(); i++){
            char c = text.charAt(i);
            if(text.charAt(i) == '\n'){
                // For example, tileSize 30 and stepFactorY 1.2 move each line down 36 pixels.
                y += (int)(tileSize*stepFactorY);
                tx = x;
            }else{
                DrawChar(e, tx, y, c);
                tx += (int)(tileSize*stepFactorX);
            }
        }
    }

    public void DrawChar(Engine e, int x, int y, char c){
        // ascii check
        if(c<32 || c>255){
            c = 32;
        }
        // Glyph index 0 is the space. For 'A' (65) the index is 33, giving column 1 and row 2, so
        // u = 0.0625 and v = 0.125.
        c-=32;

        // texture coordinates
        float xPos = (c%16)/16f;
        float yPos = (c/16)/16f;

        // vertices
        vertices[3] = xPos; vertices[4]= yPos;
        // 0.0625 is one sixteenth, one grid cell. Indices 3/4, 8/9, 13/14 and 18/19 are the u and
        // v of the four vertices.
        vertices[8] = xPos; vertices[9]= yPos+0.0625f;
        vertices[13] = xPos+0.0625f; vertices[14]= yPos;
        vertices[18] = xPos+0.0625f; vertices[19]= yPos+0.0625f;
        CopyVerticesToBuffer();

        // draw
        e.UpdateCamera(x, y);
        // The quad is built at the origin, and UpdateCamera has already moved the screen matrix so
        // that it lands at (x, y).
        Helper.RenderTriangles(e, vertBuffer, texID);
    }
}
