/*
 * Launches MainActivity, checks that it opens on the Scan fragment and reads the titles of the
 * drawer's RecyclerView rows in order.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.fragments.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensScanWithTheDrawersEightRows() throws Exception {
        MainActivity activity = AppStart.launch();

        assertTrue(AppStart.shown(activity) instanceof Scan);
        RecyclerView rows = AppStart.drawerRows(activity);
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, so all eight must be bound for the list to
        // match.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_navigation_item)).getText().toString());
        }
        assertEquals(Arrays.asList("Scan", "Scan from gallery", "History", "Settings", "Share", "Rate",
                "About", "Privacy"), titles);
        // Prints the shown fragment's class name and the titles, giving the run visible output
        // besides the assertions.
        System.out.println("MainActivity opened on " + AppStart.shown(activity).getClass().getSimpleName()
                + "; drawer: " + titles);
    }
}
