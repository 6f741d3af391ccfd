package com.pellero.software.chicken.box.free;

import com.pellero.software.chicken.box.free.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game with Robolectric as its host. Robolectric creates and resumes MainActivity; this
 * class plays the GL thread's part, which Robolectric does not: it hands the renderer a 1080 x 1920
 * surface, draws frames for a few seconds, then pauses the activity as leaving the app would. Run
 * by the README's start command only; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();

        Engine engine = ReflectionHelpers.getField(app.get(), "engine");
        engine.onSurfaceCreated(null, null);
        engine.onSurfaceChanged(null, 1080, 1920);
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            engine.onDrawFrame(null);
        }

        app.pause();
    }
}
