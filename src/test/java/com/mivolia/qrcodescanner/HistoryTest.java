/*
 * Each test stores three QR_CODE scans made 30, 20 and 5 minutes before now, launches the app and
 * opens the history screen from the drawer. The tests then drive the history ListView with item
 * clicks, its long-click listener and the history menu item. They check both what the rows show
 * and what DatabaseHelper still holds afterwards.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.fragments.Detail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drawer row 2: the history list, opening a row, selecting and deleting rows, clearing all.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Zero-based index of History among the drawer rows, after Scan and Scan from gallery.
     */
    private static final int ROW_HISTORY = 2;
    private static final long MINUTE = 60 * 1000;

    private MainActivity activity;

    @Before
    public void storeThreeScans() throws Exception {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The scans are stored oldest first, and the list is expected to reverse them, so the
        // 5-minute-old plain text ends up on top.
        database.insertQRSacnResult("https://example.org", "QR_CODE", now - 30 * MINUTE, "");
        database.insertQRSacnResult("tel:+15550100", "QR_CODE", now - 20 * MINUTE, "");
        database.insertQRSacnResult("plain words", "QR_CODE", now - 5 * MINUTE, "");
        // The rows are written before the activity starts, so they already exist when the history
        // screen is opened on the next line.
        activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, ROW_HISTORY);
    }

    @Test
    public void listShowsNewestFirstWithTypeIconTextAndTimeAgo() {
        View newest = list().getChildAt(0);

        assertEquals(Arrays.asList("plain words", "tel:+15550100", "https://example.org"), shownTexts());
        assertEquals("5 minutes ago", ((TextView) newest.findViewById(R.id.tvhistorytime)).getText().toString());
        // The icon is expected to follow the content: plain words gets the text icon, the tel:
        // scheme the phone icon and https the URL icon.
        assertEquals(R.drawable.ic_type_text, iconOf(newest));
        assertEquals(R.drawable.ic_type_phone, iconOf(list().getChildAt(1)));
        assertEquals(R.drawable.ic_type_url, iconOf(list().getChildAt(2)));
    }

    @Test
    public void tapOpensDetailOfThatRow() {
        // In newest-first order, position 1 is the middle row, tel:+15550100.
        list().performItemClick(list().getChildAt(1), 1, 0);
        AppStart.idle();

        assertTrue(AppStart.shown(activity) instanceof Detail);
        assertEquals("tel:+15550100", ((TextView) activity.findViewById(R.id.tv_detail_content)).getText().toString());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedRows() {
        // Rows 0 and 1 are long-pressed into the selection, and row 2 is tapped twice, which is
        // expected to select and then unselect it. That leaves only the two newest rows selected.
        longPress(0);
        longPress(1);
        tap(2);
        tap(2);

        assertEquals(ContextCompat.getColor(activity, R.color.about), background(0));
        assertEquals(ContextCompat.getColor(activity, R.color.white), background(2));
        // With rows selected, the history menu item deletes only those rows, so the oldest scan is
        // left both on screen and in the database.
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        AppStart.idle();

        assertEquals(Arrays.asList("https://example.org"), shownTexts());
        assertEquals("https://example.org", new DatabaseHelper(activity).getData().get(0).getQr_content());
        assertEquals(1, new DatabaseHelper(activity).getData().size());
    }

    @Test
    public void deleteOutsideSelectionAsksThenNoKeepsAndYesClearsAll() {
        // With nothing selected, the same menu item asks first, and the negative button must keep
        // all three stored rows.
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        clearHistoryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, new DatabaseHelper(activity).getData().size());

        shadowOf(activity).clickMenuItem(R.id.menu_history);
        clearHistoryDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();

        assertEquals(0, new DatabaseHelper(activity).getData().size());
        assertEquals(View.GONE, list().getVisibility());
        TextView noRecords = (TextView) activity.findViewById(R.id.fragment_history_tv_no_record_found);
        assertEquals(View.VISIBLE, noRecords.getVisibility());
        assertEquals("No Records", noRecords.getText().toString());
    }

    /**
     * Drains the main looper so the dialog shows, then takes the latest dialog and checks that it
     * is the Clear History prompt.
     */
    private AlertDialog clearHistoryDialog() {
        AppStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Clear History", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.fragment_history_lv_history);
    }

    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Reads the rows the ListView has laid out as child views, from top to bottom, rather than
        // the adapter's data.
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(R.id.tvhistory)).getText().toString());
        }
        return texts;
    }

    private static int iconOf(View row) {
        // Compares the drawable resource id that Robolectric's shadow records for the ImageView,
        // not its pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.ivhistory)).getDrawable()).getCreatedFromResId();
    }

    private int background(int position) {
        return ((ColorDrawable) list().getChildAt(position).findViewById(R.id.llmain).getBackground()).getColor();
    }

    private void longPress(int position) {
        // Calls the long-click listener directly with the row view, its position and id 0, then
        // idles so the posted UI work runs.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(position), position, 0);
        AppStart.idle();
    }

    private void tap(int position) {
        list().performItemClick(list().getChildAt(position), position, 0);
        AppStart.idle();
    }
}
