/*
 * Test helpers that start the app from its package's launcher intent and drive the drawer.
 * launchController builds the launcher activity and takes it through setup, then drains the main
 * looper. tapDrawerRow clicks a row by position and drains again, and shown reads whichever
 * fragment fills the tab container.
 */
package com.mivolia.qrcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.mivolia.qrcodescanner.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does and works its drawer, for the tests of each job.
 */
final class AppStart {

    private AppStart() {
    }

    static MainActivity launch() throws ClassNotFoundException {
        return launchController().get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launchController() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the launch intent uses the activity that the manifest names as launcher.
        // If that is not MainActivity, the cast in launch fails.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<MainActivity> controller =
                (ActivityController<MainActivity>) Robolectric.buildActivity(main, launcher).setup();
        // Work the activity posts while it is being set up runs only when the main looper is
        // idled. Without this step the first screen might not be there yet.
        idle();
        return controller;
    }

    static RecyclerView drawerRows(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rvnavigation);
    }

    static void tapDrawerRow(MainActivity activity, int position) {
        // findViewHolderForLayoutPosition gives null for a row that isn't laid out, so a position
        // past the shown rows throws here.
        drawerRows(activity).findViewHolderForLayoutPosition(position).itemView.performClick();
        idle();
    }

    static Fragment shown(MainActivity activity) {
        // Tests find the current tab or detail fragment by this container id.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
