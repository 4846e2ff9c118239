package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;

/**
 * Stand-in for a loaded LG rewarded video (an ad service, not rebuilt): showing plays it through on
 * the main looper, shown, completed, reward verified with the request's reward, then closed.
 */
public class LGRewardVideoAd {
    public interface InteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onRewardVerify(boolean verified, int amount, String name);

        void onVideoError();
    }

    private final LGRewardVideoAdDTO request;
    private InteractionCallback callback;

    public LGRewardVideoAd(LGRewardVideoAdDTO request) {
        this.request = request;
    }

    public void setInteractionCallback(InteractionCallback callback) {
        this.callback = callback;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdShow();
                callback.onVideoComplete();
                callback.onRewardVerify(true, request.rewardAmount, request.rewardName);
                callback.onAdClose();
            }
        });
    }
}
