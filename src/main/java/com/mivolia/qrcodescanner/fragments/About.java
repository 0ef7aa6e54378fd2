/*
 * Inflates the about layout and fills its version line with the manifest's versionName, formatted
 * through the about_version string.
 */
package com.mivolia.qrcodescanner.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.qrcodescanner.R;

/**
 * The app's name, which the layout holds, and its version from the manifest.
 */
public class About extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.about, container, false);
        // If the package info can't be found, the stack trace is printed and the version line
        // keeps what the layout holds. The view is returned either way.
        try {
            String version = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            ((TextView) mainView.findViewById(R.id.tv_about_version))
                    .setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mainView;
    }
}
