package com.mivolia.qrcodescanner.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class Time {

    /**
     * How long ago the given time was, for example "5 minutes ago" or "2 days ago", in minutes at
     * the finest.
     */
    public static String getTimeAgo(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
