package com.mivolia.qrcodescanner.activity;

import android.os.Bundle;

import com.mivolia.qrcodescanner.R;

/**
 * Shows what the app keeps: the scan history, on the phone only.
 */
public class Privacy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
    }
}
