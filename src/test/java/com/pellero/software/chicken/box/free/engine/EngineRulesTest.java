/*
 * Checks engine rules on small hand-made inputs rather than the shipped game. makeContent builds a
 * SQLite file with an fs table of path and blob rows holding one text, a.txt, whose lines mix a
 * comment, a blank line, padding, repeated keys and empty values; the first two tests read it
 * through ContentManager and Helper. The pointer test copies the shipped content into its own
 * database so a real Engine can be built, gives it an empty Scene, and feeds it touch Events.
 */
package com.pellero.software.chicken.box.free.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import com.pellero.software.chicken.box.R;
import com.pellero.software.chicken.box.free.engine.scenes.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    private String path;

    @Before
    public void makeContent() {
        path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rules.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE fs (path TEXT, data BLOB)");
        // The text is stored as US-ASCII bytes in the data column, the form ContentManager reads
        // back.
        db.execSQL("INSERT INTO fs VALUES (?, ?)", new Object[]{"a.txt", (
                "# set;hidden;1\n"
                + "\n"
                + "  set;colour;1;2;3  \n"
                + "set;speed;1\n"
                + "add;button;b1;t.png\n"
                + "set;empty;\n"
                + "set;speed;2\n"
                + "add;button;\n"
                + "add;button;b1;t.png\n").getBytes(StandardCharsets.US_ASCII)});
        db.close();
    }

    @Test
    public void settingsAndAdditionsSkipCommentsAndKeepSemicolonsAndEmptyValues() {
        ContentManager content = new ContentManager(path);

        Hashtable<String, String> settings = Helper.ExtractSettings(content, "a.txt");
        // The # line and blank line are skipped and the padded line trimmed; a value is everything
        // after the second semicolon, so 1;2;3 stays whole, set;empty; gives "", and the later
        // speed 2 replaces 1, leaving three keys.
        assertEquals(3, settings.size());
        assertEquals("1;2;3", settings.get("colour"));
        assertEquals("", settings.get("empty"));
        assertEquals("2", settings.get("speed"));

        ArrayList<String[]> additions = Helper.ExtractAdditions(content, "a.txt");
        // Additions keep order and duplicates: each of the three add lines is split into its kind
        // and the rest, the rest possibly empty.
        assertEquals(3, additions.size());
        assertArrayEquals(new String[]{"button", ""}, additions.get(1));
        assertArrayEquals(new String[]{"button", "b1;t.png"}, additions.get(2));
    }

    @Test
    public void contentReadsSavesAndIgnoresUnknownPaths() {
        ContentManager content = new ContentManager(path);
        // b.txt is not in the database, so saving it adds nothing: the reopened content has only
        // a.txt, a null binary and an empty text for b.txt.
        content.SaveTextFile("a.txt", "set;k;v\n");
        content.SaveTextFile("b.txt", "set;k;v\n");
        content.TearDown();

        ContentManager reopened = new ContentManager(path);
        assertEquals("set;k;v\n", reopened.GetTextFile("a.txt"));
        assertEquals(1, reopened.entries.size());
        assertNull(reopened.GetBinaryFile("b.txt"));
        assertEquals("", reopened.GetTextFile("b.txt"));
    }

    @Test
    public void pointersAreTrackedByIdThroughDownMoveAndUp() throws Exception {
        String game = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.db").getPath();
        Helper.copyFile(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.content), game);
        // Needs the shipped content, since an Engine is built from it; the empty object list means
        // touches reach no scene object.
        Engine engine = new Engine(new ContentManager(game), RuntimeEnvironment.getApplication());
        engine.scene = new Scene();
        engine.scene.objects = new ArrayList<>();

        // Pointers are keyed by id: id 1 goes down at (30, 40) and its move updates it to (50, 60)
        // while id 0 stays at (10, 20).
        engine.HandleEvent(touch(0, MotionEvent.ACTION_DOWN, 10, 20));
        engine.HandleEvent(touch(1, MotionEvent.ACTION_POINTER_DOWN, 30, 40));
        engine.HandleEvent(touch(1, MotionEvent.ACTION_MOVE, 50, 60));
        assertEquals(2, engine.touchPointers.size());
        assertEquals(10, engine.touchPointers.get(0).X);
        assertEquals(50, engine.touchPointers.get(1).X);
        assertEquals(60, engine.touchPointers.get(1).Y);

        // a down for a tracked id moves it
        engine.HandleEvent(touch(1, MotionEvent.ACTION_POINTER_DOWN, 55, 65));
        assertEquals(2, engine.touchPointers.size());
        assertEquals(55, engine.touchPointers.get(1).X);

        // Lifting id 0 removes only that pointer, and id 1 moves to index 0.
        engine.HandleEvent(touch(0, MotionEvent.ACTION_POINTER_UP, 10, 20));
        assertEquals(1, engine.touchPointers.size());
        assertEquals(1, engine.touchPointers.get(0).id);
        // An up for untracked id 7 changes nothing; the final up removes id 1.
        engine.HandleEvent(touch(7, MotionEvent.ACTION_UP, 0, 0));
        engine.HandleEvent(touch(1, MotionEvent.ACTION_UP, 50, 60));
        assertEquals(0, engine.touchPointers.size());
    }

    private Event touch(int id, int action, int x, int y) {
        // Touch data as id;action;x;y separated by semicolons.
        return new Event(Event.EventType.touch, id + ";" + action + ";" + x + ";" + y);
    }
}
