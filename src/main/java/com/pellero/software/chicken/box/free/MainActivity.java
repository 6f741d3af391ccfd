/*
 * Sets up the game screen and feeds touch input to the engine. onCreate only hides the action bar
 * and starts the ads SDK. Each resume copies content.db out of the raw resource if it is absent,
 * opens it in a ContentManager, builds an Engine over it, inflates the layout, requests a banner
 * ad and gives the engine the GL surface. Each pause stops the surface, tears down the engine and
 * closes the database, so the next resume builds them all again.
 */
package com.pellero.software.chicken.box.free;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pellero.software.chicken.box.R;
import com.pellero.software.chicken.box.free.engine.ContentManager;
import com.pellero.software.chicken.box.free.engine.Engine;
import com.pellero.software.chicken.box.free.engine.Event;
import com.pellero.software.chicken.box.free.engine.Helper;

import java.io.File;

public class MainActivity  extends AppCompatActivity {

    private ContentManager contentMan;
    private Engine engine;
    private GLSurfaceView surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any content loads, so Helper code run later by the engine can reach this
        // activity.
        Helper.context = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.hide();}

         // Initialize the Google Mobile Ads SDK.
        Log.d("MAIN", "Initializing ADView...");
        // The completion callback is empty, so the ad request in InitContent does not wait for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        Log.d("MAIN", "Initializing ADView done.");
    }

    // Called when a touch screen event was dispatched.
    public boolean onTouch(View v, MotionEvent event) {
        // For a move, getActionIndex is 0, so only the first pointer's position is sent.
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        int x = (int)(event.getX(pointerIndex));
        int y = (int)(event.getY(pointerIndex));

        int action = event.getActionMasked();
        // Packed as "id;action;x;y", the order Engine.HandleEvent splits on ';'; pointer 1 going
        // down at (120.9, 340.2) becomes "1;5;120;340".
        engine.AddEvent(
                new Event(Event.EventType.touch,
                        pointerId + ";" + action + ";" + x + ";" + y));
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    protected void onResume() {
        Log.d("GAME", "on Resume called");
        super.onResume();
        try {
            // If loading fails, the app logs the message and ends the process instead of running
            // without an engine.
            InitContent();
            surface.onResume();
        }
        catch (Exception e) {
            Log.e("GAME", "Exit because: "+e.getMessage());
            System.exit(0);
        }
    }

    protected void onPause() {
        Log.d("GAME", "on Pause called");
        super.onPause();
        // The GL thread stops before the engine saves. engine.tearDown calls a SaveManager built
        // over this ContentManager, so the database is closed last.
        surface.onPause();
        engine.tearDown();
        contentMan.TearDown();
    }

    public void InitContent() throws Exception {
        String path = getFilesDir().getPath() + "/" + "content.db";
        File f = new File(path);

        // extract content.db from raw
        Log.d("GAME", "Extracting Content...");
        // content.db is copied from the raw resource only when it is not there yet, so the saved
        // progress in it survives a pause and a restart.
        if (!f.exists()) {
            Helper.copyFile(
                    this.getResources().openRawResource(R.raw.content),
                    path);
        }

        // open the file filesystem
        Log.d("GAME", "Loading Content...");
        contentMan = new ContentManager(path);

        // create the engine
        Log.d("GAME", "Loading Engine...");
        engine = new Engine(contentMan, this);

        // init the interface
        Log.d("GAME", "Creating GL Surface...");
        // Inflating again on each resume yields a fresh GLSurfaceView, which setRenderer needs
        // because it may be called only once per view.
        setContentView(R.layout.init);
        AdView mAdView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        surface = findViewById(R.id.glSurface);
        surface.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        // A version 2 context matches the GLES20 calls the engine makes.
        surface.setEGLContextClientVersion(2);
        surface.setOnTouchListener(this::onTouch);
        surface.setRenderer(engine);
    }

}
