/*
 * Drives the whole game under Robolectric along the paths a user takes, and checks each one
 * through the state it leaves behind. Helpers start the activity and give the renderer a 1080 x
 * 1920 surface, advance frames one call at a time, and dispatch touches to the GL surface so the
 * engine receives them as it would on a device. Tile coordinates come from the player sprite's
 * pixel position and the scene's private tile_size and offset fields, read by reflection; place
 * writes the same conversion back. Every test shares the app and engine fields, and leave pauses
 * the activity after each one.
 */
package com.pellero.software.chicken.box.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdView;
import com.pellero.software.chicken.box.R;
import com.pellero.software.chicken.box.free.engine.ContentManager;
import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Helper;
import com.pellero.software.chicken.box.free.engine.TextureManager;
import com.pellero.software.chicken.box.free.engine.objects.SO_Button;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticAnimation;
import com.pellero.software.chicken.box.free.engine.objects.SO_StaticSprite;
import com.pellero.software.chicken.box.free.engine.scenes.SceneGame;
import com.pellero.software.chicken.box.free.engine.scenes.SceneIntro;
import com.pellero.software.chicken.box.free.generator.Box;
import com.pellero.software.chicken.box.free.generator.Level;
import com.pellero.software.chicken.box.free.generator.Target;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/**
 * The game as its user runs it: MainActivity under Robolectric, the renderer driven as the GL
 * thread would (as GameStart does), touches dispatched to the GL surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Unit steps +x, -x, +y, -y; pushable tries them in this order, so the first direction that
     * works is the one used.
     */
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private ActivityController<MainActivity> app;
    /**
     * Read from MainActivity's private engine field; a test that resumes or rebuilds the activity
     * reads it again before use.
     */
    private Engine engine;

    @After
    public void leave() {
        // app is checked first so engine is never dereferenced while still null, and a test whose
        // engine never reached a scene is not paused again.
        if (app != null && engine.scene != null) app.pause();
    }

    private void start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        engine = ReflectionHelpers.getField(app.get(), "engine");
        // The GL thread's calls in their required order, created before changed, with null for the
        // GL objects the renderer is not given.
        engine.onSurfaceCreated(null, null);
        engine.onSurfaceChanged(null, 1080, 1920);
    }

    private void frames(int n) {
        // Time only passes in real time between calls, so waits that depend on scene timers are
        // bounded by the wall clock, not by a frame count.
        for (int i = 0; i < n; i++) engine.onDrawFrame(null);
    }

    private SceneGame game() {
        start();
        // The 20 s limit ends the wait if SceneGame never appears, so the test fails instead of
        // spinning forever.
        long end = System.currentTimeMillis() + 20000;
        while (!(engine.scene instanceof SceneGame) && System.currentTimeMillis() < end) frames(1);
        frames(7); // touches count once the scene has run for 500 ms
        return (SceneGame) engine.scene;
    }

    private void touch(int action, int x, int y) {
        GLSurfaceView surface = app.get().findViewById(R.id.glSurface);
        // Single pointer, id 0, with down and event times of 0; going through dispatchTouchEvent
        // sends it along the view's own touch path.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void swipe(int dx, int dy) {
        // The gesture starts at the screen centre (half of 1080 x 1920) and runs 200 then 400 px
        // along (dx, dy); swipe(1, 0) goes 540 to 740 to 940 on x.
        touch(MotionEvent.ACTION_DOWN, 540, 960);
        touch(MotionEvent.ACTION_MOVE, 540 + dx * 200, 960 + dy * 200);
        touch(MotionEvent.ACTION_UP, 540 + dx * 400, 960 + dy * 400);
        frames(1);
    }

    private void press(String button) {
        SO_Button b = (SO_Button) engine.scene.FindObjectByName(button);
        // One pixel inside the button's corner, so the touch lands on the button and not on its
        // edge.
        touch(MotionEvent.ACTION_DOWN, b.posX + 1, b.posY + 1);
        // Frames between down and up let the scene see the button held before it is released.
        frames(2);
        touch(MotionEvent.ACTION_UP, b.posX + 1, b.posY + 1);
        frames(1);
    }

    private int field(SceneGame s, String name) {
        return ReflectionHelpers.<Integer>getField(s, name);
    }

    private int[] player(SceneGame s) {
        SO_StaticAnimation p = ReflectionHelpers.getField(s, "player");
        // Pixels to tile with integer division, e.g. tile_size 90 and offset 300 turn posY 570
        // into row (570 - 300) / 90 = 3.
        return new int[]{p.posX / field(s, "tile_size"), (p.posY - field(s, "offset")) / field(s, "tile_size")};
    }

    private void place(SceneGame s, int x, int y) {
        SO_StaticAnimation p = ReflectionHelpers.getField(s, "player");
        // Moves the sprite directly, bypassing the movement rules, so the next swipe starts from
        // this tile.
        p.posX = x * field(s, "tile_size");
        p.posY = y * field(s, "tile_size") + field(s, "offset");
    }

    private boolean free(SceneGame s, int x, int y) {
        int t = s.GetTile(x, y);
        // In these tests tile 1 is a wall and tile 2 a nest; a cell counts as free when it is
        // floor or nest and GetBox finds no chick there (-1).
        return (t == 0 || t == 2) && s.GetBox(x, y) == -1;
    }

    /** {box index, dx, dy}: a chick with free cells before and behind it, in a new level if need be. */
    private int[] pushable(SceneGame s) {
        // No bound: each failed pass replaces the level with a new three-chick one and searches
        // again.
        while (true) {
            for (int i = 0; i < s.level.boxes.size(); i++) {
                Box b = s.level.boxes.get(i);
                for (int[] d : DIRS) {
                    // b - d is where the player must stand and b + d where the chick will land;
                    // both must be free for the push to succeed.
                    if (free(s, b.x - d[0], b.y - d[1]) && free(s, b.x + d[0], b.y + d[1])) {
                        return new int[]{i, d[0], d[1]};
                    }
                }
            }
            s.MakeNewLevel(3);
        }
    }

    private String contentPath() {
        // The content database in the app's files directory, which the start test expects to hold
        // data after setup.
        return RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/content.db";
    }

    @Test
    public void startExtractsContentAndBuildsTheView() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        engine = ReflectionHelpers.getField(app.get(), "engine");

        // A non-zero length shows setup wrote the content file before any surface existed.
        assertTrue(new File(contentPath()).length() > 0);
        assertTrue(app.get().findViewById(R.id.glSurface) instanceof GLSurfaceView);
        assertTrue(app.get().findViewById(R.id.ad) instanceof AdView);
        assertFalse(app.get().getSupportActionBar().isShowing());
        assertEquals(Lifecycle.State.RESUMED, app.get().getLifecycle().getCurrentState());
        // Pausing with no surface must still work.
        app.pause(); // before any surface exists
    }

    @Test
    public void introLaysOutThenHandsOverAfterItsTimeout() {
        // Taken before start so the 3000 ms check below includes setup time as well as frames.
        long begin = System.currentTimeMillis();
        start();
        frames(1);
        assertTrue(engine.scene instanceof SceneIntro);
        SO_StaticSprite title = (SO_StaticSprite) engine.scene.FindObjectByName("title");
        SO_StaticSprite back = (SO_StaticSprite) engine.scene.FindObjectByName("back");
        // At 1080 px wide the title is 864 px wide at x 108, leaving 108 px on each side; the
        // backdrop spans the full 1920 px height.
        assertEquals(108, title.posX);
        assertEquals(864, title.sizeX);
        assertEquals(1920, back.sizeY);

        while (engine.scene instanceof SceneIntro) frames(1);
        assertTrue(System.currentTimeMillis() - begin >= 3000);
        assertTrue(engine.scene instanceof SceneGame);
    }

    @Test
    public void aSecondSurfaceChangeKeepsTheTexturesInUse() {
        start();
        // A repeated size change must leave the font's and the title's texture ids among the
        // loaded entries.
        engine.onSurfaceChanged(null, 1080, 1920);
        ArrayList<Integer> loaded = new ArrayList<>();
        for (TextureManager.TextureEntry e : engine.texMan.entries) loaded.add(e.ID);
        assertTrue(loaded.contains(engine.fontRenderer.texID));
        assertTrue(loaded.contains(ReflectionHelpers.<Integer>getField(engine.scene.FindObjectByName("title"), "texID")));
    }

    // Levels as SceneGame itself makes them
    @Test
    public void levelsAreClosedWithEveryThingOnFloor() {
        SceneGame s = game();
        Level l = s.level;
        assertFalse(l.trash);
        assertEquals(3, l.boxes.size());
        assertEquals(3, l.targets.size());
        // The whole outer ring must be wall on all four sides.
        for (int x = 0; x < l.xSize; x++) assertTrue(l.nodes[x][0].wall && l.nodes[x][l.ySize - 1].wall);
        for (int y = 0; y < l.ySize; y++) assertTrue(l.nodes[0][y].wall && l.nodes[l.xSize - 1][y].wall);
        for (Box b : l.boxes) assertFalse(l.nodes[b.x][b.y].wall);
        for (Target t : l.targets) assertEquals(2, s.GetTile(t.x, t.y));
        assertFalse(l.nodes[l.playerStartX][l.playerStartY].wall);
    }

    @Test
    public void swipeMovesOneTileAndWallsBlock() {
        SceneGame s = game();
        Level l = s.level;
        for (int x = 1; x < l.xSize - 1; x++) {
            for (int y = 1; y < l.ySize - 1; y++) {
                // A wall at x - 1 and free cells at x and x + 1: one step right, then two left,
                // where the second is blocked and leaves the player at x.
                if (free(s, x, y) && free(s, x + 1, y) && s.GetTile(x - 1, y) == 1) {
                    place(s, x, y);
                    swipe(1, 0);
                    assertEquals(x + 1, player(s)[0]);
                    assertEquals(y, player(s)[1]);
                    swipe(-1, 0);
                    swipe(-1, 0);
                    assertEquals(x, player(s)[0]);
                    return;
                }
            }
        }
        throw new AssertionError("no floor beside a wall");
    }

    @Test
    public void swipePushesAChick() {
        SceneGame s = game();
        int[] p = pushable(s);
        Box b = s.level.boxes.get(p[0]);
        int bx = b.x, by = b.y;
        // The player stands one step behind the chick, on the cell pushable checked.
        place(s, bx - p[1], by - p[2]);

        swipe(p[1], p[2]);

        // The chick moves one cell along the swipe and the player takes its old cell.
        assertEquals(bx + p[1], b.x);
        assertEquals(by + p[2], b.y);
        assertEquals(bx, player(s)[0]);
        assertEquals(by, player(s)[1]);
    }

    @Test
    public void solvingCountsAndMakesANewLevel() {
        SceneGame s = game();
        int[] p = pushable(s);
        Level solving = s.level;
        Box b = solving.boxes.get(p[0]);
        // Nests are rewritten to the moved chick's landing cell plus every other chick's current
        // cell, so this one push solves the level.
        solving.targets = new ArrayList<>();
        solving.targets.add(new Target(b.x + p[1], b.y + p[2]));
        for (Box other : solving.boxes) if (other != b) solving.targets.add(new Target(other.x, other.y));
        place(s, b.x - p[1], b.y - p[2]);

        swipe(p[1], p[2]);
        // Extra frames give the scene time to react to the solved level.
        frames(2);

        assertEquals("1", engine.saveMan.settings.get("solved"));
        // A fresh ContentManager reads save.txt back from the database, showing the count was
        // saved and not only kept in memory.
        ContentManager saved = new ContentManager(contentPath());
        assertTrue(saved.GetTextFile("save.txt").contains("set;solved;1"));
        saved.TearDown();
        // assertNotSame shows the scene now holds a different Level object.
        assertNotSame(solving, s.level);
    }

    @Test
    public void buttonsChangeTheChickCountWithinThreeToSix() {
        SceneGame s = game();
        // but2 raises the count from 3 to 4; but1 then builds a level with that many chicks.
        press("but2");
        assertEquals(4, field(s, "difficulty"));
        press("but1");
        frames(2);
        assertEquals(4, s.level.boxes.size());

        // From 4, three raises would reach 7 and four lowers from 6 would reach 2; the asserts
        // expect the count held at 6 and 3.
        for (int i = 0; i < 3; i++) press("but2");
        assertEquals(6, field(s, "difficulty"));
        for (int i = 0; i < 4; i++) press("but3");
        assertEquals(3, field(s, "difficulty"));
    }

    @Test
    public void pauseAndRestartKeepTheSceneAndTheCount() {
        game();
        engine.saveMan.settings.put("solved", "2");

        // Pause and resume reuse the activity; the surface is changed again as on a real resume,
        // and the scene must still be SceneGame.
        app.pause().resume();
        engine = ReflectionHelpers.getField(app.get(), "engine");
        engine.onSurfaceChanged(null, 1080, 1920);
        assertTrue(engine.scene instanceof SceneGame);

        // After a full destroy a new activity starts straight in SceneGame and reads back the
        // count set above, so it was saved on pause.
        app.pause().stop().destroy();
        start();
        assertTrue(engine.scene instanceof SceneGame);
        assertEquals("2", engine.saveMan.settings.get("solved"));
    }

    @Test
    public void debugOverlayDraws() throws Exception {
        // Puts the shipped content at the path first and switches debug on in startup.txt before
        // the activity starts and reads it.
        Helper.copyFile(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.content), contentPath());
        ContentManager content = new ContentManager(contentPath());
        content.SaveTextFile("startup.txt", content.GetTextFile("startup.txt").replace("set;debug;0", "set;debug;1"));
        content.TearDown();

        start();
        assertTrue(engine.DEBUG);
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        frames(3);
        // A held touch stays tracked through frames drawn with the debug overlay on.
        assertEquals(1, engine.touchPointers.size());
    }
}
