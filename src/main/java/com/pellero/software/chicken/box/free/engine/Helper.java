/*
 * Static helpers for the engine: they parse semicolon-separated text files from a ContentManager
 * into key/value settings or type/info additions, draw textured quads and coloured lines with
 * GLES20 using the program handles and shader locations held on Engine, and copy streams to files.
 * RenderLine shares the static lineCoords, lineColor and lineBuff between calls, so each call
 * overwrites the previous line's data. The GL methods need a current GL context on the calling
 * thread. The Uri copy reads through the static context, which must be set before it is used.
 */
package com.pellero.software.chicken.box.free.engine;

import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import com.pellero.software.chicken.box.free.MainActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;

public class Helper {

    public static MainActivity context;

    /**
     * Trimmed lines that are empty or start with "#" are skipped, and only lines starting with
     * "set" are used. A later line with the same key replaces the earlier value. Example:
     * "set;name;a;b" stores key "name" with value "a;b".
     */
    public static Hashtable<String,String> ExtractSettings(ContentManager contentMan,String fileName)
    {
        Hashtable<String,String> ret = new Hashtable<String,String>();

        String data = contentMan.GetTextFile(fileName);
        Scanner scanner = new Scanner(data);
        while(scanner.hasNextLine()) {
            String line = scanner.nextLine().trim();
            if(line.startsWith("#"))
                continue;
            if(line.isEmpty())
                continue;

            // String.split drops trailing empty fields, so "set;key;" gives only two parts. An empty
            // or missing value reads as "".
            String[] spl = line.split(";");
            if(line.startsWith("set"))
            {
                String key = spl[1];
                String value = spl.length > 2 ? spl[2] : "";
                // Rejoins the fields after the key, so a value that itself contains ";" comes back
                // whole.
                for(int i=3;i<spl.length;i++)
                    value+=";"+spl[i];
                ret.put(key,value);
            }
        }
        scanner.close();

        return ret;
    }

    /**
     * Uses the same line filtering as ExtractSettings, but keeps every "add" line in file order,
     * duplicates included, as a {type, info} pair. Example: "add;sprite;hero;h.png;1;2;0;32;32"
     * gives {"sprite", "hero;h.png;1;2;0;32;32"}.
     */
    public static ArrayList<String[]> ExtractAdditions(ContentManager contentMan,String fileName)
    {
        ArrayList<String[]> ret = new ArrayList<String[]>();

        String data = contentMan.GetTextFile(fileName);
        Scanner scanner = new Scanner(data);
        while(scanner.hasNextLine()) {
            String line = scanner.nextLine().trim();
            if(line.startsWith("#"))
                continue;
            if(line.isEmpty())
                continue;

            String[] spl = line.split(";");
            if(line.startsWith("add"))
            {
                String type = spl[1];
                String info = spl.length > 2 ? spl[2] : "";
                for(int i=3;i<spl.length;i++)
                    info+=";"+spl[i];

                String[] value = {type,info};

                ret.add(value);
            }
        }
        scanner.close();

        return ret;
    }

    /**
     * The buffer holds interleaved vertices of 5 floats (x, y, z, u, v), so the stride is 20
     * bytes. Four vertices are drawn as a triangle strip, so the buffer needs at least 20 floats.
     */
    public static void RenderTriangles(Engine engine, FloatBuffer verticesBuffer, int ID) {
        GLES20.glUseProgram(engine.programTexHandle);
        GLES20.glUniformMatrix4fv(engine.shaderVarTex_Screen, 1, false, engine.uScreen, 0);
        ((Buffer) verticesBuffer).position(0);
        // With a client-side buffer, glVertexAttribPointer reads from the buffer's current
        // position, so the position must be set right before each call. Calling position through
        // Buffer binds to the method every runtime has.
        GLES20.glVertexAttribPointer(engine.shaderVarTex_Position, 3, GLES20.GL_FLOAT, false, 20, verticesBuffer);
        GLES20.glEnableVertexAttribArray(engine.shaderVarTex_Position);
        ((Buffer) verticesBuffer).position(3);
        GLES20.glVertexAttribPointer(engine.shaderVarTex_UV, 2, GLES20.GL_FLOAT, false, 20, verticesBuffer);
        GLES20.glEnableVertexAttribArray(engine.shaderVarTex_UV);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ID);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Two vertices of x, y, z each. Only x and y are rewritten per call, so z stays 0. Alpha in
     * lineColor likewise stays 1.
     */
    private static float[] lineCoords = {0, 0, 0, 1, 0, 0};
    private static float[] lineColor = {1, 1, 1, 1};
    private static FloatBuffer lineBuff;

    /**
     * The direct, native-order buffer is allocated once on first use and refilled on every call.
     * The position is reset after put so GL reads from the first float.
     */
    private static FloatBuffer getLineBuff(int x0, int y0, int x1, int y1) {
        lineCoords[0] = x0;
        lineCoords[1] = y0;
        lineCoords[3] = x1;
        lineCoords[4] = y1;
        if(lineBuff==null) {
            ByteBuffer lineBB = ByteBuffer.allocateDirect(lineCoords.length * 4);
            lineBB.order(ByteOrder.nativeOrder());
            lineBuff = lineBB.asFloatBuffer();
        }

        ((Buffer) lineBuff).position(0);
        lineBuff.put(lineCoords);
        ((Buffer) lineBuff).position(0);
        return lineBuff;
    }

    /**
     * The stride of 12 bytes means 3 floats per vertex, with no UV data. Two vertices are drawn as
     * a single GL_LINES segment.
     */
    public static void RenderLine(Engine engine, int x0, int y0, int x1, int y1, float r, float g, float b) {
        lineColor[0] = r;
        lineColor[1] = g;
        lineColor[2] = b;

        GLES20.glUseProgram(engine.programLineHandle);
        GLES20.glUniformMatrix4fv(engine.shaderVarLine_Screen, 1, false, engine.uScreen, 0);
        GLES20.glEnableVertexAttribArray(engine.shaderVarLine_Position);
        GLES20.glVertexAttribPointer(engine.shaderVarLine_Position, 3, GLES20.GL_FLOAT, false, 12, getLineBuff(x0, y0, x1, y1));
        GLES20.glUniform4fv(engine.shaderVarLine_Color, 1, lineColor,0);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
    }

    /**
     * Copies in 1024-byte chunks and closes only the output stream; the caller keeps ownership of
     * in. Exceptions go to the caller.
     */
    public static void copyFile(InputStream in, String outFilename) throws Exception {
        try (FileOutputStream out = new FileOutputStream(outFilename)) {
            byte[] buffer = new byte[1024];
            int l;
            while ((l = in.read(buffer)) > 0)
                out.write(buffer, 0, l);
        }
    }
    /**
     * Errors are logged and thrown on as a RuntimeException. Needs `context` to be set first.
     */
    public static void copyFile(Uri inUri,String outFilename) {
        // Try-with-resources closes both streams, output first, even when a read or write fails.
        try (InputStream in = context.getContentResolver().openInputStream(inUri);
             FileOutputStream out = new FileOutputStream(outFilename)) {

            byte[] buffer = new byte[1024];
            int l;
            while ((l = in.read(buffer)) > 0)
                out.write(buffer, 0, l);
        }
        catch(Exception ex){
            Log.e("GAME", "Error on FileCopy : "+ex.getMessage());
            throw new RuntimeException(ex);
        }
    }
}
