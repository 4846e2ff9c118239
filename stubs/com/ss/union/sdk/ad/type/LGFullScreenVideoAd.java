package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a loaded LG full-screen video (an ad service, not rebuilt): showing plays it through
 * on the main looper, shown, completed, then closed.
 */
public class LGFullScreenVideoAd {
    public interface InteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private InteractionCallback callback;

    public void setInteractionCallback(InteractionCallback callback) {
        this.callback = callback;
    }

    public void showFullScreenVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdShow();
                callback.onVideoComplete();
                callback.onAdClose();
            }
        });
    }
}
