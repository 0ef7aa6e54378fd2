/*
 * Stand-in for the ad service's AdRequest (no version of play-services-ads is served, and an ad
 * service is not rebuilt). A request that carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
