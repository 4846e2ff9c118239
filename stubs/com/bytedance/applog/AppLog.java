package com.bytedance.applog;

import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the AppLog analytics SDK: an event is logged under the tag "AppLog" as event
 * params instead of being sent, and the device id is made once and kept.
 */
public class AppLog {
    private static String aid;

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + params);
    }

    public static synchronized String getAid() {
        if (aid == null) {
            aid = UUID.randomUUID().toString();
        }
        return aid;
    }
}
