package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.camera.CustomScanListener;

import java.util.List;
import java.util.Map;

/**
 * The project's own scan manager, in place of the library's class of this name: it runs the
 * scanner inside the Scan screen, takes the app's settings, and hands each scanned barcode to a
 * listener instead of ending the activity with it.
 */
public class CaptureManager {

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private CustomScanListener scanListener;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            beepManager.playBeepSoundAndVibrate();
            if (scanListener != null) {
                scanListener.OnGetScanned(resultIntent(result));
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.barcodeView = barcodeView;
        beepManager = new BeepManager(activity);
    }

    /**
     * Camera id, formats and prompt from the intent's extras. It gives the view new
     * CameraSettings, so the setters below must follow it.
     */
    public void initializeFromIntent(Intent intent) {
        barcodeView.initializeFromIntent(intent);
    }

    /**
     * Scans one barcode once the camera runs.
     */
    public void decode() {
        barcodeView.decodeSingle(callback);
    }

    public void setAutoFocus(boolean autoFocus) {
        barcodeView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(autoFocus);
    }

    public void setInvert(boolean invert) {
        barcodeView.getBarcodeView().getCameraSettings().setScanInverted(invert);
    }

    public void setIsBeep(boolean beep) {
        beepManager.setBeepEnabled(beep);
    }

    public void setIsVibrateOnScanned(boolean vibrate) {
        beepManager.setVibrateEnabled(vibrate);
    }

    public void setOnScannedListner(CustomScanListener listener) {
        scanListener = listener;
    }

    public void onResume() {
        barcodeView.resume();
    }

    public void onPause() {
        barcodeView.pause();
    }

    /**
     * A result that comes after the screen is gone reaches nobody.
     */
    public void onDestroy() {
        scanListener = null;
    }

    /**
     * Nothing to keep: the screen starts a new scan when it comes back.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    private static Intent resultIntent(BarcodeResult result) {
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.putExtra(Intents.Scan.RESULT, result.getText());
        intent.putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString());
        intent.putExtra(Intents.Scan.RESULT_BYTES, result.getRawBytes());
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        if (metadata != null) {
            Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
            if (orientation != null) {
                intent.putExtra(Intents.Scan.RESULT_ORIENTATION, orientation.intValue());
            }
            Object errorCorrectionLevel = metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
            if (errorCorrectionLevel != null) {
                intent.putExtra(Intents.Scan.RESULT_ERROR_CORRECTION_LEVEL, errorCorrectionLevel.toString());
            }
        }
        // No barcode image is kept, so RESULT_BARCODE_IMAGE_PATH stays unset and reads as null.
        return intent;
    }
}
