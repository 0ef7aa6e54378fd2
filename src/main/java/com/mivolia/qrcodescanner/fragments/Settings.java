/*
 * Binds four switches, each to one boolean preference key in session. A switch starts at the
 * stored value, or at its default when nothing is stored, and writes every change straight back.
 */
package com.mivolia.qrcodescanner.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mivolia.qrcodescanner.R;

/**
 * The scanner's settings, with the defaults that Scan reads them with.
 */
public class Settings extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.settings, container, false);
        // Three switches default to on and invert defaults to off. A key that has never been
        // written shows its default here.
        bindSwitch(R.id.switch_autofocus, "isautofocus", true);
        bindSwitch(R.id.switch_beep, "isbeep", true);
        bindSwitch(R.id.switch_vibrate, "isvibrate", true);
        bindSwitch(R.id.switch_invert, "isinvert", false);
        return mainView;
    }

    /**
     * key is final so the listener can still use it after bindSwitch has returned.
     */
    private void bindSwitch(int id, final String key, boolean defaultValue) {
        SwitchCompat switchCompat = (SwitchCompat) mainView.findViewById(id);
        // The stored value is set before the listener is attached, so showing it writes nothing
        // back.
        switchCompat.setChecked(session.getBooleanUserDetailsByKey(key, defaultValue));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                session.UpdateBooleanDetailsByKey(key, isChecked);
            }
        });
    }
}
