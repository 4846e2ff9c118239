/*
 * Adapts one rewarded-video slot and one interstitial (full-screen video) slot from LGAdManager to
 * the BaseLoader interface, keyed by the positions listed in placeInfos. Each slot holds at most
 * one loaded ad, in mRewardVideoAd or mInterstitialAd: a load callback fills the field, and
 * closing the ad clears it and starts the next load. hasAdAtPosition answers from those fields
 * and, when a slot is empty, starts a load and records the position in response, so the
 * main-looper handler can later report availability or an error. Requests, load results, shows and
 * completions are also sent to GGame as analytics events built with Constent keys.
 */
package com.dalnora.sdk.ohayoo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivozo.ad.game.GGame;
import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.BaseLoader;
import com.dalnora.sdk.bean.Constent;
import com.dalnora.sdk.bean.PlaceInfo;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class OhayooLoader extends BaseLoader {

    /**
     * These are message codes for handler: one polls positions that are waiting for an ad, and the
     * other drives the interstitial retry chain.
     */
    private final static int AD_AVAILABLE_SITE = 18;
    private final static int AD_CHECK_INTERSTITIAL = 19;

    /**
     * These ad unit ids are sent as the DTO codeID on load and as RIT_ID in every event map.
     */
    public final static int INTERSTITIALID = 945493477;
    public final static int REWARDID = 945493476;
    /**
     * Stores the position of the ad being shown in each slot. It is set just before show and read
     * by the interaction callbacks. The rewarded field is cleared on close; the interstitial field
     * is not.
     */
    private static volatile String requestRewardedVideoPosition;
    private static volatile String requestInterstitialPosition;
    private LGAdManager lgADManager;
    private Activity currActivity;
    private LGRewardVideoAd mRewardVideoAd;
    private LGFullScreenVideoAd mInterstitialAd;
    /**
     * Used only as a decrementing round counter for AD_CHECK_INTERSTITIAL. Because a latch can't
     * be raised, a new one is swapped in instead: loadNextInterstitial installs 30, and a loaded
     * interstitial installs 0.
     */
    private static CountDownLatch requestCount = new CountDownLatch(10);
    /**
     * Filled once from placeInfos() in the constructor. hasAdAtPosition acts on the first matching
     * entry with a known ad type, while showAdAtPosition acts on every matching entry.
     */
    private volatile List<PlaceInfo> placeInfos = new ArrayList<>();

    /**
     * The context must be an Activity, because it is cast here and then used for every load and
     * show. Construction only reads the configuration and asks for permissions; ad loading starts
     * later, in initChannel or on the first query.
     */
    public OhayooLoader(Context context) {
        super(context, "ohayoo");
        placeInfos.addAll(placeInfos());
        currActivity = (Activity) context;
        lgADManager = LGSDK.getAdManager();
        LGSDK.requestPermissionIfNecessary(currActivity);
    }

    /**
     * This class only reads these fields, copying them into the GTADSHOW and GTADSHOWEND events.
     * They stay null unless assigned.
     */
    public String ad_position;
    public String ad_position_type;

    /**
     * Returns true only when the position maps to a slot whose ad is already loaded. Otherwise it
     * registers the position in response with a poll budget (6 for rewarded, 5 for interstitial),
     * starts a load, and schedules a poll in 3 s. Availability is then reported asynchronously,
     * through logOnAdAvailable or logAdError. An empty or unknown position, or an entry with
     * another ad type, returns false without loading.
     */
    @Override
    public boolean hasAdAtPosition(Context context, String position) {
        if (TextUtils.isEmpty(position))
            return false;
        for (int i = 0; i < placeInfos.size(); i++) {
            if (position.equals(placeInfos.get(i).getPosition())) {
                switch (placeInfos.get(i).getAdType()) {
                    case "rewardedVideo":
                        if (mRewardVideoAd == null) {
                            // An existing entry is kept as it is, so repeated queries don't reset
                            // its remaining count.
                            if (!response.containsKey(position)) {
                                PlaceBean placeBean = new PlaceBean();
                                placeBean.setCount(6);
                                placeBean.setPosition(position);
                                placeBean.setType(placeInfos.get(i).getAdType());
                                response.put(position, placeBean);
                            }
                            loadRewardAd();
                            // Each call queues another poll message, so repeated queries add extra
                            // checks over the same shared entries.
                            handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 3000);
                            return false;
                        } else {
                            return true;
                        }
                    case "interstitial":
                        if (mInterstitialAd == null) {
                            if (!response.containsKey(position)) {
                                PlaceBean placeBean = new PlaceBean();
                                placeBean.setCount(5);
                                placeBean.setPosition(position);
                                placeBean.setType(placeInfos.get(i).getAdType());
                                response.put(position, placeBean);
                            }
                            loadFullScreenAd();
                            handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 3000);
                            return false;
                        } else {
                            return true;
                        }
                    default:
                        break;
                }
            }
        }
        return false;

    }

    /**
     * Maps each waiting position to its remaining poll budget. Entries are added by
     * hasAdAtPosition and removed by the handler during keySet iteration, which a
     * ConcurrentHashMap allows without throwing.
     */
    private final ConcurrentHashMap<String, PlaceBean> response = new ConcurrentHashMap<>();
    // Polls pending positions until an ad is loaded or the retry count runs out,
    // and retries interstitial loading after a failure.
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each message checks every waiting entry. A count of 0 triggers logAdError and
                // removal; a loaded ad of the entry's type triggers logOnAdAvailable and removal;
                // otherwise the count drops by one and another poll is queued in 500 ms. Example:
                // a lone rewarded entry starting at 6 with no ad is first checked at 3 s, then
                // misses at 3.0 through 5.5 s, and reaches 0 at the check near 6 s.
                case AD_AVAILABLE_SITE:
                    if (!response.isEmpty()) {
                        for (String key : response.keySet()) {
                            PlaceBean bean = response.get(key);
                            if (bean != null) {
                                if (bean.getCount() == 0) {
                                    logAdError(bean.getPosition());
                                    response.remove(key);
                                } else if ((("interstitial".equals(bean.getType()) && mInterstitialAd != null)
                                        || ("rewardedVideo".equals(bean.getType()) && mRewardVideoAd != null))) {
                                    logOnAdAvailable(key);
                                    response.remove(key);
                                } else {
                                    bean.setCount(bean.getCount() - 1);
                                    AdLog.e("没有广告！");
                                    // Both slots are reloaded on every miss, whatever the entry's
                                    // type.
                                    loadRewardAd();
                                    loadFullScreenAd();
                                    response.put(key, bean);
                                    handler.sendEmptyMessageDelayed(AD_AVAILABLE_SITE, 500);
                                }
                            }
                        }
                    }
                    break;
                // Runs while rounds remain. If an interstitial is loaded, the chain stops;
                // otherwise it loads again, uses one round, and checks again in 3 s.
                case AD_CHECK_INTERSTITIAL:
                    if (requestCount.getCount() > 0) {
                        if (mInterstitialAd != null) {
                            AdLog.e("插屏可用，跳过下次加载！");
                            // A zero-count latch fails the guard above, so later
                            // AD_CHECK_INTERSTITIAL messages do nothing until loadNextInterstitial
                            // installs a new latch.
                            requestCount = new CountDownLatch(0);
                        } else {
                            loadFullScreenAd();
                            requestCount.countDown();
                            handler.sendEmptyMessageDelayed(AD_CHECK_INTERSTITIAL, 3000);
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled by this callback, including unknown
            // codes.
            return true;
        }
    });

    /**
     * The lookup and show are posted to the main looper, so they run there whichever thread calls
     * this method. A loaded ad is shown only after its position is stored for the callbacks.
     * Otherwise a load starts and nothing is shown, and no show-failure event is logged for the
     * position.
     */
    @Override
    public void showAdAtPosition(final Context context, final String position) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(position))
                    return;
                for (int i = 0; i < placeInfos.size(); i++) {
                    if (position.equals(placeInfos.get(i).getPosition())) {
                        switch (placeInfos.get(i).getAdType()) {
                            case "rewardedVideo":
                                if (mRewardVideoAd != null) {
                                    AdLog.e("展示广告：" + position);
                                    requestRewardedVideoPosition = position;
                                    showRewardAd();
                                } else {
                                    loadRewardAd();
                                    AdLog.e("广告不可用：" + position);
                                }
                                break;
                            case "interstitial":
                                if (mInterstitialAd != null) {
                                    requestInterstitialPosition = position;
                                    showFullScreenAd();
                                } else {
                                    loadFullScreenAd();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Preloads both slots, but only when given an Activity. The loads use currActivity from the
     * constructor, not this context.
     */
    @Override
    public void initChannel(Context context) {
        if (context instanceof Activity) {
            AdLog.e("call initChannel！");
            loadRewardAd();
            loadFullScreenAd();
        }
    }

    /**
     * Called on an interstitial load error, and posted so the latch swap and the first check run
     * on the main looper. An error while a check is pending is left to that chain; otherwise the
     * budget is set to 30 rounds (30 × 3 s = about 90 s of retries) and a chain starts. msg is
     * not read.
     */
    private void loadNextInterstitial(String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (handler.hasMessages(AD_CHECK_INTERSTITIAL))
                    return;
                requestCount = new CountDownLatch(30);
                loadFullScreenAd();
                handler.sendEmptyMessageDelayed(AD_CHECK_INTERSTITIAL, 3000);
            }
        });
    }

    /**
     * Requests one rewarded video for REWARDID with an expected image size of 1080×1920 and a
     * reward amount of 1. The listener only stores the ad and logs, so a waiting position learns
     * of the ad at the handler's next poll. GTADREQUEST is logged after the load call returns, and
     * GTADSEND carries either the error code or "2000" on success.
     */
    private void loadRewardAd() {
        LGRewardVideoAdDTO rewardVideoAdDTO = new LGRewardVideoAdDTO();
        rewardVideoAdDTO.context = currActivity;
        rewardVideoAdDTO.codeID = String.valueOf(REWARDID);
        rewardVideoAdDTO.userID = "android";
        rewardVideoAdDTO.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        rewardVideoAdDTO.rewardName = "脑力点";
        rewardVideoAdDTO.rewardAmount = 1;
        rewardVideoAdDTO.videoPlayOrientation = 1;
        lgADManager.loadRewardVideoAd(rewardVideoAdDTO, new LGAdManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.e("loadRewardVideoAd" + " onError code:" + code + ",message:" + message);
                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "激励视频");
                map.put(Constent.RIT_ID, REWARDID);
                map.put(Constent.ADCODE, String.valueOf(code));
                GGame.getInstance().logOhayooEventInter(Constent.GTADSEND, map);
            }

            @Override
            public void onRewardVideoAdLoad(LGRewardVideoAd lgRewardVideoAd) {
                AdLog.e("onRewardVideoAdLoad");
                // This replaces any ad already held, since the slot keeps only one rewarded ad.
                mRewardVideoAd = lgRewardVideoAd;

                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "激励视频");
                map.put(Constent.RIT_ID, REWARDID);
                map.put(Constent.ADCODE, "2000");
                GGame.getInstance().logOhayooEventInter(Constent.GTADSEND, map);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put(Constent.PLAYID, GGame.getLevel());
        map.put(Constent.ADTYPE, "激励视频");
        map.put(Constent.RIT_ID, REWARDID);
        GGame.getInstance().logOhayooEventInter(Constent.GTADREQUEST, map);
    }

    /**
     * Same request pattern as loadRewardAd, for INTERSTITIALID, but with no user id or reward
     * fields. A load error here also hands off to loadNextInterstitial.
     */
    private void loadFullScreenAd() {
        LGFullScreenVideoAdDTO fullScreenVideoAdDTO = new LGFullScreenVideoAdDTO();
        fullScreenVideoAdDTO.context = currActivity;
        fullScreenVideoAdDTO.codeID = String.valueOf(INTERSTITIALID);
        fullScreenVideoAdDTO.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        fullScreenVideoAdDTO.videoPlayOrientation = 1;
        lgADManager.loadFullScreenVideoAd(fullScreenVideoAdDTO, new LGAdManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.e("loadRewardVideoAd" + " onError code:" + code + ",message:" + message);
                loadNextInterstitial("加载失败，加载下一条插屏，3秒检查是否加载到");

                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "插屏");
                map.put(Constent.RIT_ID, INTERSTITIALID);
                map.put(Constent.ADCODE, String.valueOf(code));
                GGame.getInstance().logOhayooEventInter(Constent.GTADSEND, map);
            }

            @Override
            public void onFullScreenVideoAdLoad(LGFullScreenVideoAd lgFullScreenVideoAd) {
                mInterstitialAd = lgFullScreenVideoAd;

                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "插屏");
                map.put(Constent.RIT_ID, INTERSTITIALID);
                map.put(Constent.ADCODE, "2000");
                GGame.getInstance().logOhayooEventInter(Constent.GTADSEND, map);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put(Constent.PLAYID, GGame.getLevel());
        map.put(Constent.ADTYPE, "插屏");
        map.put(Constent.RIT_ID, INTERSTITIALID);
        GGame.getInstance().logOhayooEventInter(Constent.GTADREQUEST, map);
    }


    /**
     * A fresh interaction callback is installed before each show, so every event reports the
     * position held in requestRewardedVideoPosition. The call returns early when no ad is loaded.
     */
    private void showRewardAd() {
        if (mRewardVideoAd == null) {
            AdLog.e("请先加载广告");
            return;
        }
        mRewardVideoAd.setInteractionCallback(new LGRewardVideoAd.InteractionCallback() {
            @Override
            public void onAdShow() {
                AdLog.e("rewardVideoAd show");
                if (!TextUtils.isEmpty(requestRewardedVideoPosition)) {
                    logOnAdImpressed(requestRewardedVideoPosition);
                }
                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "激励视频");
                map.put(Constent.RIT_ID, REWARDID);
                map.put(Constent.ADPOSITIONTYPE, ad_position_type);
                map.put(Constent.ADPOSITION, ad_position);
                map.put(Constent.RITSCENE, 0);
                GGame.getInstance().logOhayooEventInter(Constent.GTADSHOW, map);
            }

            @Override
            public void onAdVideoBarClick() {
                AdLog.e("rewardVideoAd bar click");
                logOnAdClicked(requestRewardedVideoPosition);
            }

            @Override
            public void onAdClose() {
                AdLog.e("rewardVideoAd close");
                // The slot is cleared before the reload, so hasAdAtPosition returns false until
                // the next rewarded ad arrives.
                mRewardVideoAd = null;
                if (!TextUtils.isEmpty(requestRewardedVideoPosition)) {
                    logAdClosed(requestRewardedVideoPosition);
                    // The position is cleared only after the close is logged, so that later
                    // callbacks from this ad log with a null position.
                    requestRewardedVideoPosition = null;
                }
                loadRewardAd();
            }

            @Override
            public void onVideoComplete() {
                AdLog.e("rewardVideoAd complete");
                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "激励视频");
                map.put(Constent.RIT_ID, REWARDID);
                map.put(Constent.ADPOSITIONTYPE, ad_position_type);
                map.put(Constent.ADPOSITION, ad_position);
                map.put(Constent.RESULT, "成功");
                // onVideoComplete feeds only this analytics event; play completion for the loader
                // is reported from onRewardVerify instead.
                GGame.getInstance().logOhayooEventInter(Constent.GTADSHOWEND, map);
            }

            @Override
            public void onSkippedVideo() {
                AdLog.e("onSkippedVideo");
            }

            @Override
            public void onRewardVerify(boolean verified, int amount, String name) {
                AdLog.e("verify:" + verified + " amount:" + amount + " name:" + name);
                if (verified) {
                    // Play completion is reported only when the reward is verified.
                    logOnAdPlayCompleted(requestRewardedVideoPosition);
                }
            }

            @Override
            public void onVideoError() {
                AdLog.e("rewardVideoAd error");
                // A playback error reports both a close and a show failure for the position. The
                // slot keeps its ad, and no reload starts.
                logAdClosed(requestRewardedVideoPosition);
                logOnAdShowFailed(requestRewardedVideoPosition);
            }
        });
        mRewardVideoAd.showRewardVideoAd(currActivity);
    }

    /**
     * Same flow as showRewardAd for the interstitial slot, keyed by requestInterstitialPosition.
     * This callback has no reward step.
     */
    private void showFullScreenAd() {
        if (mInterstitialAd == null) {
            AdLog.e("请先加载广告");
            return;
        }
        mInterstitialAd.setInteractionCallback(new LGFullScreenVideoAd.InteractionCallback() {
            @Override
            public void onAdShow() {
                AdLog.e("FullVideoAd show");
                logOnAdImpressed(requestInterstitialPosition);

                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "插屏");
                map.put(Constent.RIT_ID, INTERSTITIALID);
                map.put(Constent.ADPOSITIONTYPE, ad_position_type);
                map.put(Constent.ADPOSITION, ad_position);
                map.put(Constent.RITSCENE, 0);
                GGame.getInstance().logOhayooEventInter(Constent.GTADSHOW, map);
            }

            @Override
            public void onAdVideoBarClick() {
                AdLog.e("FullVideoAd bar click");
                logOnAdClicked(requestInterstitialPosition);
            }

            @Override
            public void onAdClose() {
                AdLog.e("FullVideoAd close");
                // With no reward verification, closing counts as play completed, and that is
                // reported before the close event. The slot is then emptied and a new load starts.
                logOnAdPlayCompleted(requestInterstitialPosition);
                logAdClosed(requestInterstitialPosition);
                mInterstitialAd = null;
                loadFullScreenAd();
            }

            @Override
            public void onVideoComplete() {
                AdLog.e("FullVideoAd complete");
                Map<String, Object> map = new HashMap<>();
                map.put(Constent.PLAYID, GGame.getLevel());
                map.put(Constent.ADTYPE, "插屏");
                map.put(Constent.RIT_ID, INTERSTITIALID);
                map.put(Constent.ADPOSITIONTYPE, ad_position_type);
                map.put(Constent.ADPOSITION, ad_position);
                map.put(Constent.RESULT, "成功");
                GGame.getInstance().logOhayooEventInter(Constent.GTADSHOWEND, map);
            }

            @Override
            public void onSkippedVideo() {
                AdLog.e("FullVideoAd skipped");
            }
        });
        mInterstitialAd.showFullScreenVideoAd(currActivity);
    }

    /**
     * Mutable poll record for one position in response: the position's ad type string and how many
     * more misses the handler allows before logAdError.
     */
    private static class PlaceBean {
        private String position;
        private String type;
        private int count;

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
