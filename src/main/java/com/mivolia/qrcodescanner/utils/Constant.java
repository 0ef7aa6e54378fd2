package com.mivolia.qrcodescanner.utils;

/**
 * The tab keys of MainActivity.mStacks. MainActivity compares them with !=, so each is a
 * compile-time constant and always the same instance.
 */
public class Constant {
    public static final String NAV_SCAN = "nav_scan";
    public static final String NAV_GALLERY = "nav_gallery";
    public static final String NAV_HISTORY = "nav_history";
    public static final String NAV_SETTING = "nav_setting";
    public static final String NAV_SHARE = "nav_share";
    public static final String NAV_RATE = "nav_rate";
    public static final String NAV_ABOUT = "nav_about";
    public static final String NAV_PRIVACY = "nav_privacy";
}
