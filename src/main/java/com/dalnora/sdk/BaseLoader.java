/*
 * Abstract base for ad-channel loaders. It keeps a channel type, loads the place config from
 * assets once for all loaders, and filters place entries by that channel. Ad lifecycle callbacks
 * go to the Unity object "GSdk" as JSON {"adSite": ...}, and some are also recorded as
 * GameAnalytics design events. Subclasses supply initChannel, hasAdAtPosition and
 * showAdAtPosition; the banner and destroy hooks do nothing by default.
 */
package com.dalnora.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.dalnora.sdk.bean.LhConfig;
import com.dalnora.sdk.bean.PlaceInfo;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoader {
    private Context context;
    private String channelType;
    private static final String object_name = "GSdk";
    /**
     * Static, so every loader shares it; the first constructor that reads the asset successfully
     * parses it.
     */
    protected static LhConfig globalConfig;

    public BaseLoader(Context context, String type) {
        this.channelType = type;
        this.context = context;


        // If reading fails the config stays null, later constructors retry, and placeInfos returns
        // empty lists meanwhile. The early return is harmless because the fields are already set.
        if (globalConfig == null) {
            String assets_config = getFromAssets(context);
            if (TextUtils.isEmpty(assets_config)) {
                AdLog.e("读取assets/lh_config.info文件错误");
                return;
            }
            globalConfig = new Gson().fromJson(assets_config, LhConfig.class);
        }
    }

    /**
     * Lines are joined without separators, so newlines inside the file are dropped; any exception
     * yields null.
     */
    private static String getFromAssets(Context context) {
        try (InputStreamReader inputReader = new InputStreamReader(
                context.getResources().getAssets().open("lh_config.info"));
             BufferedReader bufReader = new BufferedReader(inputReader)) {

            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps entries matching both adType and this loader's channel. It always returns a new list,
     * empty rather than null when the config or channel type is missing.
     */
    public List<PlaceInfo> placeInfos(String adType) {
        List<PlaceInfo> infos = new ArrayList<>();
        if (globalConfig != null && globalConfig.getPlace() != null && !TextUtils.isEmpty(channelType)) {
            List<PlaceInfo> placeInfos = globalConfig.getPlace();
            for (int i = 0; i < placeInfos.size(); i++) {
                PlaceInfo placeInfo = placeInfos.get(i);
                if (adType.equals(placeInfo.getAdType()) && channelType.equals(placeInfo.getChannelType())) {
                    infos.add(placeInfo);
                }
            }
        }

        return infos;
    }

    /**
     * Same as above but matches on channel only.
     */
    public List<PlaceInfo> placeInfos() {
        List<PlaceInfo> infos = new ArrayList<>();
        if (globalConfig != null && globalConfig.getPlace() != null && !TextUtils.isEmpty(channelType)) {
            List<PlaceInfo> placeInfos = globalConfig.getPlace();
            for (int i = 0; i < placeInfos.size(); i++) {
                PlaceInfo placeInfo = placeInfos.get(i);
                if (channelType.equals(placeInfo.getChannelType())) {
                    infos.add(placeInfo);
                }
            }
        }

        return infos;
    }

    public abstract void initChannel(Context context);

    public abstract boolean hasAdAtPosition(Context context, String position);

    public abstract void showAdAtPosition(Context context, String position);

    /**
     * For example, createParams("home") gives {"adSite":"home"}.
     */
    public String createParams(String adSite) {
        JSONObject object = new JSONObject();
        try {
            object.put("adSite", adSite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Exceptions are swallowed so a failing analytics call never stops the Unity message that
     * follows.
     */
    public void logEvent(Context context, String adSite, String eventType) {
        try {
            GameAnalytics.addDesignEventWithEventId(eventType + ":" + adSite);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like every callback below, an empty site is dropped without sending anything.
     */
    public void logOnAdAvailable(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        AdLog.e("加载到一条广告..." + adSite);
        UnityPlayer.UnitySendMessage(object_name, "onAdAvailable", createParams(adSite));
    }

    protected void logOnAdPlayCompleted(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        UnityPlayer.UnitySendMessage(object_name, "onAdPlayCompleted", createParams(adSite));
    }

    public void logOnAdImpressed(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        // Impressions, clicks and show failures are also logged as "adImpression:site",
        // "adClick:site" and "adShowFailed:site". Completed, closed and error callbacks only reach
        // Unity.
        logEvent(context, adSite, "adImpression");
        UnityPlayer.UnitySendMessage(object_name, "onAdImpressed", createParams(adSite));
    }

    public void logAdClosed(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        UnityPlayer.UnitySendMessage(object_name, "onAdClosed", createParams(adSite));
    }

    public void logOnAdClicked(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        logEvent(context, adSite, "adClick");
        UnityPlayer.UnitySendMessage(object_name, "onAdClicked", createParams(adSite));
    }

    public void logOnAdShowFailed(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        logEvent(context, adSite, "adShowFailed");
        UnityPlayer.UnitySendMessage(object_name, "onAdShowFailed", createParams(adSite));
    }

    public void logAdError(String adSite) {
        if (TextUtils.isEmpty(adSite)) {
            return;
        }
        UnityPlayer.UnitySendMessage(object_name, "onAdError", createParams(adSite));
    }

    /**
     * Empty default; subclasses that handle banners override this and displayBanner.
     */
    public void setBannerContainer(FrameLayout bannerLayout) {
    }

    public void displayBanner() {

    }

    public void onDestroy() {
    }
}
