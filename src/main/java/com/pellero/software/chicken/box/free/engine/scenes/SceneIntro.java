/*
 * Intro scene built from a settings file: it lays out a square title in the top half, a square
 * logo in the bottom half and a full-screen background, draws them each frame, and swaps the
 * engine's scene for next_scene once the summed update time passes the timeout.
 */
package com.pellero.software.chicken.box.free.engine.scenes;

import android.opengl.GLES20;

import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticSprite;
import com.pellero.software.chicken.box.free.engine.objects.SceneObject;

import java.util.ArrayList;

// Intro scene. Shown until the timeout runs out, then loads the next scene.
public class SceneIntro extends Scene {
    private long elapsedTime = 0; // Total time spent on a scene.
    /**
     * Limit for elapsedTime, in the same time unit as the update deltas.
     */
    private long timeOut;

    public SceneIntro(Engine engine, String filename) {
        this.engine = engine;

        type = SceneType.Intro;

        objects = new ArrayList<>();

        settings = Helper.ExtractSettings(this.engine.contentMan, filename);
        additions = Helper.ExtractAdditions(this.engine.contentMan, filename);

        timeOut = Integer.parseInt(settings.get("timeout"));

        // Set clear color.
        String[] rgb = settings.get("clearcolor").split(";");
        // The clearcolor setting holds three 0–255 components separated by semicolons; Render
        // divides each by 255.
        clear_r = Integer.parseInt(rgb[0]);
        clear_g = Integer.parseInt(rgb[1]);
        clear_b = Integer.parseInt(rgb[2]);

        LoadAdditions();
    }

    @Override
    public void SetWindowSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Title and logo are squares with a tenth of the width as side margin; for width 1080 the
        // margin is 108 and the side 864.
        int margin = width / 10;

        SO_StaticSprite title = (SO_StaticSprite)FindObjectByName("title");
        title.sizeX = width - margin * 2;
        title.sizeY = title.sizeX;

        title.posX = margin;
        // Centers the title in the top half: with height 1920 and side 864, posY is (960 - 864) /
        // 2 = 48; the logo below gets 960 + 48 = 1008.
        title.posY = ((height / 2) - title.sizeX) / 2;

        title.Resize();

        SO_StaticSprite logo = (SO_StaticSprite)FindObjectByName("logo");
        logo.sizeX = width - margin * 2;
        logo.sizeY = logo.sizeX;

        logo.posX = margin;
        logo.posY = (height / 2) + ((height / 2) - logo.sizeX) / 2;

        logo.Resize();

        SO_StaticSprite back = (SO_StaticSprite)FindObjectByName("back");
        back.sizeX = width;
        back.sizeY = height;

        back.Resize();
    }

    @Override
    public void LoadTextures(TextureManager textureMan) {
        for (SceneObject obj : objects) {
            obj.LoadTextures(textureMan);
        }
    }

    @Override
    public void Render(int program, long timeSinceLastRender) {
        GLES20.glClearColor(clear_r / 255.0f, clear_g / 255.0f, clear_b / 255.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for (SceneObject obj : objects) {
            obj.Render(engine, timeSinceLastRender);
        }
    }

    @Override
    public void Update(Engine engine, long timeSinceLastUpdate) {
        for (SceneObject obj : objects) {
            obj.Update(engine, timeSinceLastUpdate);
        }

        elapsedTime += timeSinceLastUpdate;

        // Strictly greater: a total equal to the timeout does not switch yet.
        if (elapsedTime > timeOut) {
            // Load next scene.
            this.engine.scene = Scene.Load(this.engine, settings.get("next_scene"));
        }
    }
}
