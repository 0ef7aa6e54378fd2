/*
 * Runs the camera barcode scanner through ZXing's CaptureManager once camera permission is held,
 * taking autofocus, beep, vibration and inversion from the session's stored flags. Each scan is
 * rebuilt into an IntentResult, stamped with the current time, written to the database and passed
 * as a QR to a Detail fragment. showads opens that fragment either at once or after an
 * interstitial closes. The torch is toggled from the options menu, and its state is kept only as
 * the session's "flashstate" flag. Lifecycle calls are forwarded to the capture manager and the
 * banner ad.
 */
package com.mivolia.qrcodescanner.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CustomScanListener;
import com.mivolia.qrcodescanner.DatabaseHelper;
import com.mivolia.qrcodescanner.R;
import com.mivolia.qrcodescanner.model.QR;

public class Scan extends BaseFragment implements View.OnClickListener {

    CompoundBarcodeView barcodeScannerView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 229;
    /**
     * Stays null until initScanner runs, which is only once the camera permission is held, so
     * every lifecycle forward checks it first.
     */
    CaptureManager capture;
    DatabaseHelper databaseHelper;
    InterstitialAd mInterstitialAd;


    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, scanner and database helper are set up once and the view is reused. The ads
        // and the permission check below run on every onCreateView, so a new interstitial is built
        // and loaded each time.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.scan_fragment, container, false);
            ButterKnife.bind(this, mainView);
            databaseHelper = new DatabaseHelper(mActivity);
            barcodeScannerView = (CompoundBarcodeView) mainView.findViewById(R.id.zxing_barcode_scanner);
            // A new scanner view starts with the torch off, so the stored flag starts off with it.
            session.UpdateBooleanDetailsByKey("flashstate", false);
        }

        MobileAds.initialize(mActivity.getApplicationContext(), getString(R.string.appid));
        mAdView = (AdView) mainView.findViewById(R.id.adViewscan);
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Either starts the scanner now or asks for the camera; in the second case
        // onRequestPermissionsResult starts the scanner.
        handlePermissionsForCamera();

        setHasOptionsMenu(true);
        return mainView;
    }

    private void initScanner() {
        // Autofocus is first turned off in the camera settings; the stored preference is then
        // applied through the capture manager below.
        barcodeScannerView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(false);
        barcodeScannerView.getBarcodeView().setDrawingCacheEnabled(true);
        barcodeScannerView.setStatusText("");
        capture = new CaptureManager(mActivity, barcodeScannerView);
        capture.initializeFromIntent(mActivity.getIntent());
        // Decoding starts before the preferences are applied. Each setting below uses its default
        // when no flag is stored: autofocus, beep and vibrate default to on, invert to off.
        capture.decode();
        if (session.getBooleanUserDetailsByKey("isautofocus", true)) {
            capture.setAutoFocus(true);
        } else {
            capture.setAutoFocus(false);
        }

        if (session.getBooleanUserDetailsByKey("isbeep", true)) {
            capture.setIsBeep(true);
        } else {
            capture.setIsBeep(false);
        }

        if (session.getBooleanUserDetailsByKey("isvibrate", true)) {
            capture.setIsVibrateOnScanned(true);
        } else {
            capture.setIsVibrateOnScanned(false);
        }

        if (session.getBooleanUserDetailsByKey("isinvert", false)) {
            capture.setInvert(true);
        } else {
            capture.setInvert(false);
        }

        // Runs once per scan, with the result delivered as an intent. The record is saved before
        // Detail opens, whether or not an ad is shown first.
        capture.setOnScannedListner(new CustomScanListener() {
            @Override
            public void OnGetScanned(Intent i) {
                IntentResult result = GetIntentResultFromIntent(i);
                // The stored date is the moment the scan is handled, in epoch milliseconds, not a
                // time supplied by the scanner.
                result.setTimestamp(System.currentTimeMillis());
                Log.e("Result", "" + result.toString());
                databaseHelper.insertQRSacnResult(result.getContents(), result.getFormatName(), result.getTimestamp(), result.getBarcodeImagePath());

                // The QR passed to Detail carries the same four values that were just stored.
                QR qr = new QR();
                qr.setQr_content(result.getContents());
                qr.setQr_format(result.getFormatName());
                qr.setQr_date(result.getTimestamp());
                qr.setQr_image(result.getBarcodeImagePath());

                Bundle b_detail = new Bundle();
                b_detail.putSerializable("qrmodel", qr);

                final Detail detailFragment = new Detail();
                detailFragment.setArguments(b_detail);
                showads(mActivity.mCurrent, detailFragment, 1, true);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // The shown interstitial is used up, so the next one is requested before
                        // moving on to Detail.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mActivity.pushFragments(mActivity.mCurrent, detailFragment, 1, true);
                    }
                });
            }
        });
    }


    /**
     * Turns on the view's drawing cache and returns its current cached bitmap.
     */
    private Bitmap getScreen(View vtemp) {
        vtemp.setDrawingCacheEnabled(true);
        return vtemp.getDrawingCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (capture != null) {
            capture.onResume();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (capture != null) {
            capture.onPause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (capture != null) {
            capture.onDestroy();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Lets the capture manager keep its own state in the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capture != null) {
            capture.onSaveInstanceState(outState);
        }
    }

    private void handlePermissionsForCamera() {
        // NEED Permission only for Marshmallow and above devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the camera is not yet granted, the permission is requested and initScanner waits
            // for the result; otherwise initScanner runs now.
            if (mActivity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                initScanner();
            }
        } else {
            initScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A refusal shows a long snackbar whose action re-runs handlePermissionsForCamera, so
            // the request can be made again without leaving the screen.
            case REQUEST_CAMERA_PERMISSION: {
                // an interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScanner();
                } else {
                    Snackbar snackbar = Snackbar.make(mainView, getString(R.string.str_permission_denied), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                    snackbar.setAction(R.string.str_try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePermissionsForCamera();
                        }
                    });
                    snackbar.show();

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The switch has only a default case, so a click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_flash:
                // The stored flag is the only record of the torch state. When it is off, the torch
                // is turned on and true is stored; when it is on, the torch is turned off and
                // false is stored. onCreateView resets the flag to false when it builds the
                // scanner view.
                boolean flash_state_on = session.getBooleanUserDetailsByKey("flashstate", false);
                if (!flash_state_on) {
                    session.UpdateBooleanDetailsByKey("flashstate", true);
                    barcodeScannerView.setTorchOn();
                } else {
                    session.UpdateBooleanDetailsByKey("flashstate", false);
                    barcodeScannerView.setTorchOff();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public IntentResult GetIntentResultFromIntent(Intent intent) {
        String contents = intent.getStringExtra("SCAN_RESULT");
        String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
        byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
        // A missing orientation extra reads as Integer.MIN_VALUE and becomes null. An intent with
        // orientation 90 yields 90; one without it yields null.
        int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
        Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;
        String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
        String barcodeImagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
        return new IntentResult(contents,
                formatName,
                rawBytes,
                orientation,
                errorCorrectionLevel,
                barcodeImagePath);
    }

    /**
     * Shows the interstitial when it has loaded, leaving the push to the close listener set by the
     * scan callback. Otherwise it pushes the fragment at once on the activity's current tab with 1
     * and true.
     */
    public void showads(String tabId, Fragment fragment, int shouldAnimate, boolean shouldAdd) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mActivity.pushFragments(mActivity.mCurrent, fragment, 1, true);
        }
    }
}
