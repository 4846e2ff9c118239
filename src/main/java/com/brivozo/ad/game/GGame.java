/*
 * Singleton bridge that the game calls into for ads, analytics events, vibration and device info.
 * setContext with an Activity must come first: it posts to the main thread the creation of an
 * OhayooLoader, its channel init and a bottom banner frame attached to the window. adAvailable,
 * displayAd and displayBanner then forward to that loader. The event methods turn their parameters
 * into AppLog events stamped with the static level as play_id. The GAID and app version are cached
 * after the first successful fetch, and the GAID is fetched on a background thread.
 */
package com.brivozo.ad.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.dalnora.sdk.AdLog;
import com.dalnora.sdk.ohayoo.OhayooLoader;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GGame {
    /**
     * Created lazily by getInstance; the private constructor makes it the only instance.
     */
    private static GGame gGame;

    private Context context;

    private Handler handler;

    private Activity currActivity;

    private FrameLayout bannerLayout;
    private OhayooLoader ohayooLoader;
    /**
     * Static and starts at -1, which setLevel treats as "not logged in yet"; events logged before
     * setLevel carry play_id -1.
     */
    private static int level = -1;

    /**
     * Volatile because the background executors write it while callers read it from other threads.
     */
    private volatile static String GAID;
    private volatile String appVersion;


    /**
     * The context is stored for any type, since getDeviceGAID and appVersion use it, but the
     * loader and banner are built only for an Activity. Later calls with another Activity update
     * currActivity, yet the null check keeps the first loader and banner.
     */
    public void setContext(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            currActivity = (Activity) context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ohayooLoader == null) {
                        ohayooLoader = new OhayooLoader(context);
                        ohayooLoader.initChannel(context);
                        // The banner frame is created before the loader is handed it; if it were
                        // missing, setBannerContainer would be skipped.
                        adContainer((Activity) context);
                        if (bannerLayout != null) {
                            ohayooLoader.setBannerContainer(bannerLayout);
                        }
                    }
                }
            });
        }

    }

    /**
     * A visibility of 0 shows the banner and any other value hides it with GONE. The change is
     * posted because views must change on the main thread, and nothing happens before the frame
     * exists.
     */
    public void changeSiteVisibility(String adSite, final int visibility) {
        if (bannerLayout != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bannerLayout.setVisibility(visibility == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * An empty site returns false without touching the loader; otherwise the task posted by
     * setContext must already have built ohayooLoader.
     */
    public boolean adAvailable(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return false;
        }
        boolean hasAdAtPosition = ohayooLoader.hasAdAtPosition(currActivity, adSite);
        AdLog.e("~~~hasAdAtPosition: " + adSite + " : " + hasAdAtPosition);
        return hasAdAtPosition;
    }

    /**
     * The synchronized block makes concurrent first calls create a single instance.
     */
    public static GGame getInstance() {
        try {
            synchronized (GGame.class) {
                if (gGame == null) {
                    gGame = new GGame();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gGame;
    }

    private GGame() {
        // The main-looper handler lets posted work touch views on the UI thread whatever thread
        // the caller is on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null or empty JSON is ignored; otherwise the whole string goes to the loader as the
     * position, together with the current activity.
     */
    public void displayAd(String jsonParams) {
        AdLog.e("~~~displayAd: " + jsonParams + " : " + jsonParams);
        if (TextUtils.isEmpty(jsonParams)) {
            return;
        }
        ohayooLoader.showAdAtPosition(currActivity, jsonParams);
    }


    // 震动效果
    public static void runShake(Context context, long millisecond, int amplitude) {
        // On API 26 and above a one-shot effect uses the amplitude, which must be 1–255 or
        // VibrationEffect.DEFAULT_AMPLITUDE; older versions ignore the amplitude.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//获取系统震动服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            vibrator.vibrate(VibrationEffect.createOneShot(millisecond, amplitude));
        } else {//8.0以下
            vibrator.vibrate(millisecond);
        }
    }

    public void gameInited() {

    }

    public void displayBanner() {
        ohayooLoader.displayBanner();
    }

    /**
     * The design event id is "type:adSite", for example logEvent("home", "click") sends
     * "click:home".
     */
    public void logEvent(final String adSite, final String type) {
        GameAnalytics.addDesignEventWithEventId(type + ":" + adSite);
        AdLog.e("logEvent ->   adSite = " + adSite + " --- type:" + type);
    }

    /**
     * An empty type sends nothing. Malformed JSON is caught by the JSONException handler, so no
     * event is sent and the loader fields stay unchanged.
     */
    public void logOhayooEvent(String type, final String jsonParams) {
        try {
            if (TextUtils.isEmpty(type)) {
                return;
            }
            JSONObject json = new JSONObject(jsonParams);
            json.put("play_id", level);
            // For example, gt_ad_button_show with {"ad_type":"插屏"} gets rit_id INTERSTITIALID. Any
            // other ad_type gets REWARDID, including a missing one, which optString turns into "".
            if ("gt_ad_button_show".equals(type) || "gt_ad_button_click".equals(type)) {
                String adType = json.optString("ad_type", "");
                if ("插屏".equals(adType)) {
                    json.put("rit_id", OhayooLoader.INTERSTITIALID);
                } else {
                    json.put("rit_id", OhayooLoader.REWARDID);
                }
            }
            AdLog.e("game_logOhayooEvent ->   type = " + type + ", " + json.toString());
            AppLog.onEventV3(type, json);
            // Only clicks copy ad_position and ad_position_type into the loader, after the event
            // is sent; missing keys become "".
            if("gt_ad_button_click".equals(type)){
                ohayooLoader.ad_position = json.optString("ad_position", "");
                ohayooLoader.ad_position_type = json.optString("ad_position_type", "");
            }
        } catch (JSONException e) {
            AdLog.e("game_logOhayooEvent -> error");
            e.printStackTrace();
        }
    }

    /**
     * The map is converted with JSONObject(Map) and must be non-null because its toString is
     * logged first.
     */
    public void logOhayooEventInter(String type, final Map<String, Object> params) {
        AdLog.e("sdk_logOhayooEvent ->   type = " + type + ", " + params.toString());
        AppLog.onEventV3(type, new JSONObject(params));
    }

    public void logPurchase(String productId, String productName, float price, String currencyName) {

    }

    /**
     * 用户登录成功
     */
    public void setLevel(int level) {
        // Only while the stored level is negative are gt_init_info and gt_log_in sent. For
        // example, setLevel(3) sends both with play_id 3, and a later setLevel(4) sends nothing. A
        // negative argument keeps the state unset, so the next call sends them again.
        if (GGame.level < 0) {
            Map<String, Object> gt_init_info = new HashMap<>();
            gt_init_info.put("play_id", level);
            gt_init_info.put("user_id", AppLog.getAid());
            logOhayooEventInter("gt_init_info", gt_init_info);

            Map<String, Object> login = new HashMap<>();
            login.put("play_id", level);
            login.put("log_type", "游客登录");
            logOhayooEventInter("gt_log_in", login);
        }
        GGame.level = level;
        AdLog.e("level = " + GGame.level);
    }

    public static int getLevel() {
        return level;
    }

    /**
     * The first call starts a background fetch and returns the current, possibly empty, GAID at
     * once; later calls see the fetched value. Without a context the task only logs.
     */
    public String getDeviceGAID() {
        if (TextUtils.isEmpty(GAID)) {
            ExecutorService executors = Executors.newSingleThreadExecutor();
            executors.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context == null) {
                            AdLog.e("please call setContext！");
                            return;
                        }
                        GAID = AdvertisingIdClient.getGoogleAdId(context.getApplicationContext());
                        AdLog.e("gaid:" + GAID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // shutdown lets the queued task finish and then ends the thread; it does not wait.
            executors.shutdown();
        }
        return GAID;
    }

    /**
     * Returns null while no context is set. After one successful lookup the versionName is cached,
     * and a failed lookup leaves it empty so the next call retries.
     */
    public String appVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            if (context == null) {
                return appVersion;
            }
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    public String getSystemVersion() {
        return "android " + Build.VERSION.RELEASE;
    }

    /**
     * Adds a full-width, content-height white frame at the bottom of the window's decor view, only
     * once.
     */
    private void adContainer(Activity context) {
        if (bannerLayout == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bannerLayout = new FrameLayout(context);
            bannerLayout.setLayoutParams(params);
            bannerLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            ((ViewGroup) context.getWindow().getDecorView()).addView(bannerLayout);

        }
    }

    public boolean isOppoLeisureChannel() {
        return false;
    }

    public String getChannelName() {
        return "ohayoo";
    }

    /**
     * Refreshes the GAID in the background regardless of the cached value, without logging or a
     * context check.
     */
    public static void updateGAID(final Context context) {
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GAID = AdvertisingIdClient.getGoogleAdId(context.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
