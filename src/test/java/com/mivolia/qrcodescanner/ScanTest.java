/*
 * Each test registers one back-facing camera with Robolectric and records every media source
 * played as a beep, then drives the Scan screen of MainActivity. The permission tests answer the
 * camera request by calling onRequestPermissionsResult directly. The camera tests open the zxing
 * preview by handing the barcode view a surface, then pull the Camera out of private fields to
 * feed it a QR frame or to read its flash mode. Camera results arrive later than the call that
 * causes them, so waitFor polls for them.
 */
package com.mivolia.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.fragments.Detail;
import com.mivolia.qrcodescanner.model.QR;
import com.mivolia.qrcodescanner.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Scan screen: the camera permission, a scan through Robolectric's camera, and the flash.
 * DrawerTest checks that the stored settings reach the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Holds one entry for each MediaPlayer data source; one entry is expected per beep. JUnit
     * makes a new instance for each test, so the list starts empty.
     */
    private final List<Object> beeps = new ArrayList<>();

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Runs when a MediaPlayer is given a data source; it records the source and returns
        // default media info.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            beeps.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    @Test
    public void grantedScanIsStoredAndOpensDetail() throws Exception {
        ActivityController<MainActivity> controller = AppStart.launchController();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // The grant happens while the activity is paused, so resume() runs with the permission
        // already held.
        controller.pause();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        Camera camera = startCamera(activity);

        // Delivers one preview frame that encodes the URL; the scan should end on the Detail
        // fragment with one stored QR_CODE row.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "https://example.org/scanned"));
        waitFor(() -> AppStart.shown(activity) instanceof Detail);

        List<QR> stored = new DatabaseHelper(activity).getData();
        assertEquals(1, stored.size());
        assertEquals("https://example.org/scanned", stored.get(0).getQr_content());
        assertEquals("QR_CODE", stored.get(0).getQr_format());
        View detail = AppStart.shown(activity).getView();
        assertEquals("https://example.org/scanned", ((TextView) detail.findViewById(R.id.tv_detail_content)).getText().toString());
        assertEquals("QR_CODE", ((TextView) detail.findViewById(R.id.tv_detail_format)).getText().toString());
        // A single beep means one media source was set; the vibrator shadow must record a duration
        // above 0 ms.
        assertEquals(1, beeps.size());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
    }

    @Test
    public void deniedPermissionShowsSnackbarWhoseActionAsksAgain() throws Exception {
        MainActivity activity = AppStart.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppStart.idle();

        View snackbarText = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.str_permission_denied), ((TextView) snackbarText).getText().toString());
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.str_try_again), action.getText().toString());
        // The Try again action must issue a fresh CAMERA request, which is a different object from
        // the first one.
        action.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(again.requestedPermissions));
    }

    @Test
    public void flashItemTurnsTheTorchOnThenOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = AppStart.launch();
        final Camera camera = startCamera(activity);
        SessionManager session = new SessionManager(activity);

        shadowOf(activity).clickMenuItem(R.id.action_flash);
        // Each click should switch the flash mode and store the state under flashstate; the
        // default false makes a missing key read as off.
        waitFor(() -> Camera.Parameters.FLASH_MODE_ON.equals(camera.getParameters().getFlashMode()));
        assertTrue(session.getBooleanUserDetailsByKey("flashstate", false));

        shadowOf(activity).clickMenuItem(R.id.action_flash);
        waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode()));
        assertFalse(session.getBooleanUserDetailsByKey("flashstate", false));
    }

    /**
     * Takes the TextureView child of the barcode view (the last one, if there are several), gives
     * it a new SurfaceTexture and calls its listener by hand so that the preview opens. Once the
     * preview is active, the Camera is read through CameraInstance.cameraManager and then
     * CameraManager.camera.
     */
    private static Camera startCamera(MainActivity activity) throws Exception {
        BarcodeView barcodeView = scanner(activity).getBarcodeView();
        TextureView textureView = null;
        for (int i = 0; i < barcodeView.getChildCount(); i++) {
            if (barcodeView.getChildAt(i) instanceof TextureView) {
                textureView = (TextureView) barcodeView.getChildAt(i);
            }
        }
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, barcodeView.getWidth(), barcodeView.getHeight());
        waitFor(barcodeView::isPreviewActive);
        CameraManager cameraManager = (CameraManager) field(CameraInstance.class, "cameraManager")
                .get(barcodeView.getCameraInstance());
        return (Camera) field(CameraManager.class, "camera").get(cameraManager);
    }

    static CompoundBarcodeView scanner(MainActivity activity) {
        return (CompoundBarcodeView) activity.findViewById(R.id.zxing_barcode_scanner);
    }

    /**
     * One NV21 preview frame of the camera's preview size: a QR code of 180 px in the middle of
     * white.
     */
    private static byte[] qrFrame(Camera camera, String text) throws Exception {
        int width = camera.getParameters().getPreviewSize().width;
        int height = camera.getParameters().getPreviewSize().height;
        // NV21 is a full-size luminance plane followed by interleaved chroma half its size, so a
        // 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, and the loop below overwrites every luminance byte.
        Arrays.fill(frame, (byte) 128);
        // QRCodeWriter returns a larger matrix if the content needs one, so the size is read back
        // from the matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        // Centres the code: for a 640x480 preview and a 180-pixel code, left is 230 and top is
        // 150.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inCode = x >= left && x < left + code.getWidth() && y >= top && y < top + code.getHeight();
                frame[y * width + x] = inCode && code.get(x - left, y - top) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on owner itself; setAccessible allows reading
        // the private field.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of idling and sleeping 10 ms, about five seconds in all. The final
        // check fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            AppStart.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
