package com.gameanalytics.sdk;

import android.util.Log;

/**
 * Stand-in for the GameAnalytics SDK: a design event is logged under the tag "GameAnalytics"
 * instead of being sent.
 */
public class GameAnalytics {
    public static void addDesignEventWithEventId(String eventId) {
        Log.i("GameAnalytics", eventId);
    }
}
