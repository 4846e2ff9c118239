package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer, which is not here: a message to a game object is
 * logged under the tag "Unity" as object.method message.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String message) {
        Log.i("Unity", obj + "." + method + " " + message);
    }
}
