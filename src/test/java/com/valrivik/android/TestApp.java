package com.valrivik.android;

import android.app.Activity;

import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.stubs.Launcher;
import com.valrivik.stubs.StandIns;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the stand-ins running, the database back on the sample data.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void start() {
        StandIns.start();
        FirebaseDatabase.reset();
    }

    /** The launcher activity, opened as the host opens it. */
    public static Activity launch() throws ClassNotFoundException {
        return Launcher.launch();
    }

    public static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }
}
