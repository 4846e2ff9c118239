package com.ss.union.sdk.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

/**
 * Stand-in for the LG ad manager (an ad service, not rebuilt). A load answers on the main looper
 * after a short delay, as a network would: with the ad when the device has a connected network,
 * else with onError.
 */
public class LGAdManager {
    private static final int LOAD_DELAY_MS = 500;
    private static final int ERROR_NO_NETWORK = -1;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(LGRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad);
    }

    public void loadRewardVideoAd(final LGRewardVideoAdDTO dto, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connected(dto.context)) {
                    listener.onRewardVideoAdLoad(new LGRewardVideoAd(dto));
                } else {
                    listener.onError(ERROR_NO_NETWORK, "no network");
                }
            }
        }, LOAD_DELAY_MS);
    }

    public void loadFullScreenVideoAd(final LGFullScreenVideoAdDTO dto, final FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connected(dto.context)) {
                    listener.onFullScreenVideoAdLoad(new LGFullScreenVideoAd());
                } else {
                    listener.onError(ERROR_NO_NETWORK, "no network");
                }
            }
        }, LOAD_DELAY_MS);
    }

    private static boolean connected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
