package com.ss.union.game.sdk;

import android.content.Context;

import com.ss.union.sdk.ad.LGAdManager;

/**
 * Stand-in for the LG game SDK's entry point (an ad service, not rebuilt): it hands out the ad
 * manager stand-in and asks for no permission.
 */
public class LGSDK {
    private static final LGAdManager adManager = new LGAdManager();

    public static LGAdManager getAdManager() {
        return adManager;
    }

    public static void requestPermissionIfNecessary(Context context) {
    }
}
