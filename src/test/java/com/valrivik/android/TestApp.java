package com.valrivik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.valrivik.stubs.StandIns;

import org.robolectric.Robolectric;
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

    /** Opens the manifest's launcher activity through its launch intent and lets it settle. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }
}
