/*
 * Tests the history's storage and icon rules without the UI. The database test inserts, lists and
 * deletes rows and checks contents and order through getData. The icon test feeds sample texts
 * through makeResultHandler and compares the drawable ids.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mivolia.qrcodescanner.model.QR;
import com.result.ResultHandlerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under the history: how DatabaseHelper stores and deletes, and which type icon a text
 * gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    @Test
    public void databaseStoresATextOnceAndDeletesOnlyTheExactText() {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // "abc" goes in twice, first as QR_CODE at time 1 and then as EAN_13 at time 2.
        database.insertQRSacnResult("abc", "QR_CODE", 1, "");
        database.insertQRSacnResult("abc", "EAN_13", 2, "");
        database.insertQRSacnResult("ab", "QR_CODE", 3, "");
        database.insertQRSacnResult("abcd", "QR_CODE", 4, "");
        // Newest first: abcd at 4, ab at 3, then abc. The check on get(2) expects QR_CODE, so the
        // second insert of "abc" was dropped and the first row kept.
        assertEquals(Arrays.asList("abcd", "ab", "abc"), contents(database));
        assertEquals("QR_CODE", database.getData().get(2).getQr_format());

        // Deletion matches the whole text: removing "ab" leaves "abc" and "abcd".
        database.deleteRecord("ab");
        assertEquals(Arrays.asList("abcd", "abc"), contents(database));

        SQLiteDatabase db = database.getWritableDatabase();
        // With null, DeleteIFExist removes nothing; with "abc" it removes exactly that row.
        database.DeleteIFExist(null, db);
        database.DeleteIFExist("abc", db);
        assertEquals(Arrays.asList("abcd"), contents(database));
    }

    @Test
    public void typeIconFollowsTheParsedText() {
        // None of these Results has a format, so only the text's syntax decides its type.
        Object[][] cases = {
                {"mailto:someone@example.org", R.drawable.ic_type_email},
                {"SMSTO:+15550100:hello", R.drawable.ic_type_sms},
                {"geo:48.8582,2.2945", R.drawable.ic_type_geo},
                {"WIFI:S:Home;T:WPA;P:secret;;", R.drawable.ic_type_wifi},
                {"MECARD:N:Doe,Jane;TEL:+15550100;;", R.drawable.ic_type_contact},
                {"BEGIN:VEVENT\r\nSUMMARY:Meeting\r\nDTSTART:20261218T100000Z\r\nEND:VEVENT", R.drawable.ic_type_event},
                {"just some words", R.drawable.ic_type_text},
        };
        for (Object[] c : cases) {
            // The text is used as the assertion message, which names the failing case.
            assertEquals((String) c[0], c[1], iconOf(new Result((String) c[0], null, null, null, 0)));
        }
        // Product codes need the EAN_13 format on the Result. The second number starts with 978,
        // which ResultParser reads as a book number, and it gets the same icon.
        assertEquals(R.drawable.ic_type_product, iconOf(new Result("5901234123457", null, null, BarcodeFormat.EAN_13)));
        assertEquals(R.drawable.ic_type_product, iconOf(new Result("9780306406157", null, null, BarcodeFormat.EAN_13)));
    }

    /**
     * Keeps getData's order, so assertEquals on a list checks both which texts are there and their
     * order.
     */
    private static List<String> contents(DatabaseHelper database) {
        List<String> contents = new ArrayList<>();
        for (QR qr : database.getData()) {
            contents.add(qr.getQr_content());
        }
        return contents;
    }

    private static int iconOf(Result result) {
        return ResultHandlerFactory.makeResultHandler(null, result).getType_image_recourceid();
    }
}
