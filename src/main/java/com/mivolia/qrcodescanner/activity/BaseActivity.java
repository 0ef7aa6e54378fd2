package com.mivolia.qrcodescanner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

/**
 * Shared base for the app's activities: an inflater for their adapters, and a flag that makes
 * MainActivity ignore back while it is set.
 */
public class BaseActivity extends AppCompatActivity {

    public LayoutInflater mInflater;
    public boolean isDisableBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
    }
}
