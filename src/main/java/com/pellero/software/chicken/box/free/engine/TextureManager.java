/*
 * Caches GL textures by path. The first request for a path decodes the file's bytes into a Bitmap,
 * uploads it into a new texture with nearest filtering, and records the path and ID. Later
 * requests return the stored ID without loading again. TearDown deletes every recorded texture and
 * empties the cache, so requests after it reload from file.
 */
package com.pellero.software.chicken.box.free.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;

public class TextureManager
{
    public class TextureEntry
    {
        public String path;
        public int ID;

        public TextureEntry(String path,int ID)
        {
            this.path=path;
            this.ID=ID;
        }
    }

    public ArrayList<TextureEntry> entries;
    public ContentManager contentMan;

    public TextureManager(ContentManager contentMan)
    {
        this.contentMan=contentMan;
        this.entries = new ArrayList<TextureEntry>();
    }

    public void TearDown()
    {
        for(TextureEntry entry : entries)
            GLES20.glDeleteTextures(1,new int[]{entry.ID},0);
        entries.clear();
    }

    /**
     * The lookup is a linear scan with exact string match, so two spellings of one file are loaded
     * as two textures.
     */
    public int GetTextureID(String path)
    {
        for(TextureEntry entry : entries)
            if(entry.path.equals(path))
                return entry.ID;

        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        // glGenTextures never returns 0 as a valid name, so 0 here means no texture was created.
        if (textureHandle[0] == 0)
            throw new RuntimeException("Error loading texture");

        // The filter parameters and texImage2D act on the bound texture, so binding must come
        // first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        byte[] bytes=contentMan.GetBinaryFile(path);
        Bitmap bmp=BitmapFactory.decodeByteArray(bytes,0,bytes.length);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        // Recycle the bitmap, since its data has been loaded into OpenGL.
        bmp.recycle();

        TextureEntry entry = new TextureEntry(path,textureHandle[0]);
        entries.add(entry);
        return entry.ID;
    }
}
