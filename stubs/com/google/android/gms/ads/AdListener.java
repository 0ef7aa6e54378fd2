/*
 * Stand-in for the ad service's AdListener (no version of play-services-ads is served, and an ad
 * service is not rebuilt). No ad ever loads here, so no callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
