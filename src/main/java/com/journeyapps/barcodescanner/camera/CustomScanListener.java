package com.journeyapps.barcodescanner.camera;

import android.content.Intent;

/**
 * Gets each barcode that the project's CaptureManager scans, as the result Intent that a scan
 * activity would return.
 */
public interface CustomScanListener {
    void OnGetScanned(Intent i);
}
