/*
 * Stand-in for the ad service's full-screen ad (no version of play-services-ads is served, and an
 * ad service is not rebuilt). No ad ever loads here: isLoaded() is always false, so the callers'
 * no-ad branches run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
