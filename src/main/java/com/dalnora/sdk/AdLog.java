package com.dalnora.sdk;

import android.util.Log;

/**
 * Log output of the ad plug-in, under one tag.
 */
public class AdLog {
    private static final String TAG = "AdLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
