/*
 * Robolectric tests that launch the app, tap a drawer row by position and check what follows: a
 * fragment in the tab container, a started intent, or the activity finishing. Rows 3 to 7 are
 * expected to be Settings, Share, Rate, About and Privacy, and the back test also uses rows 2 and
 * 0. Each test starts with a fresh app, so the preferences and the history database begin empty.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.activity.Privacy;
import com.mivolia.qrcodescanner.fragments.About;
import com.mivolia.qrcodescanner.fragments.Detail;
import com.mivolia.qrcodescanner.fragments.History;
import com.mivolia.qrcodescanner.fragments.Scan;
import com.mivolia.qrcodescanner.fragments.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The drawer's other rows (Settings, Share, Rate, About, Privacy) and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Both the share text and Rate's web fallback must end with this exact page.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.mivolia.qrcodescanner";

    @Test
    public void settingsShowsAndStoresWhatScanReadsNext() throws Exception {
        // Granted before launch so that Scan, opened at the end, goes ahead without asking for the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, 3);

        assertTrue(AppStart.shown(activity) instanceof Settings);
        // With empty preferences the switches show their defaults: three on and invert off.
        assertTrue(switchOf(activity, R.id.switch_autofocus).isChecked());
        assertTrue(switchOf(activity, R.id.switch_beep).isChecked());
        assertTrue(switchOf(activity, R.id.switch_vibrate).isChecked());
        assertFalse(switchOf(activity, R.id.switch_invert).isChecked());
        // Each click flips a switch, and its listener stores the new value at once, so autofocus
        // becomes false and invert becomes true.
        switchOf(activity, R.id.switch_autofocus).performClick();
        switchOf(activity, R.id.switch_invert).performClick();

        // Row 0 opens Scan, which must pick up the stored values: autofocus off and inverted
        // scanning on.
        AppStart.tapDrawerRow(activity, 0);
        assertTrue(AppStart.shown(activity) instanceof Scan);
        assertFalse(ScanTest.scanner(activity).getBarcodeView().getCameraSettings().isAutoFocusEnabled());
        assertTrue(ScanTest.scanner(activity).getBarcodeView().getCameraSettings().isScanInverted());
    }

    @Test
    public void shareOffersTheStorePageAsText() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, 4);

        // Share starts a chooser that wraps an ACTION_SEND intent, and the inner intent is read
        // back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share_data string, then one space, then the store page.
        assertEquals(activity.getString(R.string.share_data) + " " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppElseTheWebPage() throws Exception {
        MainActivity activity = AppStart.launch();
        // By default Robolectric doesn't check whether anything resolves an intent, so the market
        // intent starts as it is.
        AppStart.tapDrawerRow(activity, 5);
        assertEquals(Uri.parse("market://details?id=com.mivolia.qrcodescanner"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Only the web page gets a resolver. With checkActivities on, starting the market intent
        // throws ActivityNotFoundException, and Rate must then start the web page instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        AppStart.tapDrawerRow(activity, 5);
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, 6);

        assertTrue(AppStart.shown(activity) instanceof About);
        // Compares the whole formatted text, so this breaks if either the manifest's versionName
        // or the about_version string changes.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void privacyStartsThePrivacyScreen() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, 7);

        // Privacy is a separate activity rather than a fragment. The test checks the intent that
        // was started and then builds Privacy from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Privacy.class.getName(), started.getComponent().getClassName());
        Privacy privacy = Robolectric.buildActivity(Privacy.class, started).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // Exactly one view in Privacy's window must show the privacy_text string.
        privacy.getWindow().getDecorView().findViewsWithText(shown, privacy.getString(R.string.privacy_text),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void backClosesTheDrawerThenLeavesDetailThenTabThenApp() throws Exception {
        // One history row is stored before launch, so History lists it at position 0.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertQRSacnResult("back", "QR_CODE", 1, "");
        // Held, so that the Scan screens that back opens ask nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = AppStart.launch();
        // Row 2 opens History, and clicking its first item puts Detail on top. That leaves drawer,
        // then Detail, then the History tab for back to unwind.
        AppStart.tapDrawerRow(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.fragment_history_lv_history);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.idle();
        assertTrue(AppStart.shown(activity) instanceof Detail);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // openDrawer only starts the slide, and slide then draws frames until the drawer is fully
        // open.
        activity.openDrawer();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press closes the open drawer and leaves Detail in place.
        back(activity);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(AppStart.shown(activity) instanceof Detail);

        // After that, back pops Detail to History, then leaves the History tab for Scan. Only a
        // back press on Scan finishes the activity.
        back(activity);
        assertTrue(AppStart.shown(activity) instanceof History);
        back(activity);
        assertTrue(AppStart.shown(activity) instanceof Scan);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Draws frames until the drawer's slide ends; Robolectric draws none by itself.
     */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give about a second of clock time, and computeScroll advances the
        // drawer's slide on each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void back(MainActivity activity) {
        // Back goes straight to the activity, and the looper is then drained so that any fragment
        // change it made has run before the asserts.
        activity.onBackPressed();
        AppStart.idle();
    }

    private static SwitchCompat switchOf(MainActivity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }
}
