/*
 * Robolectric tests of the gallery row. The app asks for storage permission and opens the image
 * picker. A picked picture that holds a QR code has its text stored and shown in Detail, and one
 * without a code gives a toast and stores nothing. The MediaStore shadow decodes the bytes that
 * pick registers for the Uri, and picture draws real QR codes, so everything from the picker's
 * result to the decoding runs for real.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.fragments.Detail;
import com.mivolia.qrcodescanner.fragments.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Drawer row 1: scan a picture picked from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.ShadowPickedImages.class)
public class GalleryTest {

    /**
     * The phone's media store: Robolectric's own gives a blank 100 x 100 bitmap for any Uri, so
     * this one decodes the picture that the test put at the Uri.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowPickedImages {
        /**
         * Used for every test in this class. It returns whatever BitmapFactory decodes from the
         * stream, and try-with-resources closes the stream even if decoding throws.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream picture = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(picture);
            }
        }
    }

    private static final int ROW_GALLERY = 1;

    @Test
    public void grantedPickOfAQrPictureIsStoredAndOpensDetail() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, ROW_GALLERY);
        // Without the permission, tapping the row first requests READ_EXTERNAL_STORAGE, and only
        // that.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // The request is answered with a grant, after which the app is expected to open the picker
        // that pick reads.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        pick(activity, picture("WIFI:S:Home;T:WPA;P:secret;;"));

        assertTrue(AppStart.shown(activity) instanceof Detail);
        assertEquals("WIFI:S:Home;T:WPA;P:secret;;", ((TextView) activity.findViewById(R.id.tv_detail_content)).getText().toString());
        // getData lists the newest row first, and here that is the only row.
        assertEquals("WIFI:S:Home;T:WPA;P:secret;;", new DatabaseHelper(activity).getData().get(0).getQr_content());
    }

    @Test
    public void pictureWithoutACodeShowsToastAndStoresNothing() throws Exception {
        // Both storage permissions are granted before launch, so the row goes to the picker
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppStart.launch();
        AppStart.tapDrawerRow(activity, ROW_GALLERY);

        // A plain white picture holds no code, so decoding must fail.
        pick(activity, picture(null));

        assertEquals(activity.getString(R.string.cantdecodeimage), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseHelper(activity).getData().size());
        // After the failure the screen stays on Scan rather than opening Detail.
        assertTrue(AppStart.shown(activity) instanceof Scan);
    }

    /**
     * Answers the picker that the app opened with the given PNG, and waits for imagedetails.
     */
    private static void pick(MainActivity activity, byte[] png) {
        // The app must have opened ACTION_PICK on the external images collection.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content-resolver shadow serves these PNG bytes for that Uri, and ShadowPickedImages
        // then decodes them.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        // Delivers RESULT_OK with the picked Uri to the activity, matched to the picker intent it
        // started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // Runs queued tasks and those delayed by up to one second of looper time, so the decoding
        // finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A white PNG holding a QR code of the given text, or none for null.
     */
    private static byte[] picture(String text) throws Exception {
        // White everywhere, so pixels that aren't drawn read as light.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is exactly 300 x 300, quiet zone included, so each bit maps to one bitmap
            // pixel.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, and for PNG the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
