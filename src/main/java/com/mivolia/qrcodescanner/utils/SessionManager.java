/*
 * Wraps the default SharedPreferences of the given context. Every SessionManager in the app
 * therefore reads and writes the same store, whichever context built it.
 */
package com.mivolia.qrcodescanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The scanner's settings and the torch state, kept in the app's SharedPreferences.
 */
public class SessionManager {

    private SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanUserDetailsByKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void UpdateBooleanDetailsByKey(String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
