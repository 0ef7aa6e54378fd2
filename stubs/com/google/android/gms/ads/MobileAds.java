/*
 * Stand-in for the ad service's start-up call (no version of play-services-ads is served, and an
 * ad service is not rebuilt). There is nothing to start here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
