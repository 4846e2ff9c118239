/*
 * Checks GGame only through its outputs: Unity messages, GameAnalytics events and AppLog events
 * end up in the log, and the helpers at the end parse them back. Time moves only when a test moves
 * Robolectric's paused main looper. idle() runs what is due now, and idle(n) advances the clock so
 * LGAdManager's 500 ms delayed loads answer. Every test begins after start has reset the statics,
 * set the context and waited one second.
 */
package com.brivozo.ad.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives GGame as the Unity game does, over the stand-ins in stubs/ and the shipped
 * lh_config.info. GGame's statics outlive a test, so each test starts from a new GGame.
 */
@RunWith(RobolectricTestRunner.class)
public class GGameTest {
    private Activity activity;
    private GGame game;

    @Before
    public void start() throws Exception {
        // GGame keeps its instance and advertising id in static fields, so both are cleared here;
        // otherwise a test would see the previous test's object and id.
        for (String name : new String[]{"gGame", "GAID"}) {
            Field field = GGame.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field level = GGame.class.getDeclaredField("level");
        level.setAccessible(true);
        // Level goes back to -1 so the next setLevel acts as the first, which
        // onlyTheFirstLevelSendsInitAndLogin relies on.
        level.setInt(null, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = GGame.getInstance();
        game.setContext(activity);
        // One second covers LGAdManager's 500 ms load delay, so both preloads have answered before
        // any test body runs.
        idle(1);
    }

    @Test
    public void startPreloadsBothAdsAndAddsTheBannerContainer() throws Exception {
        // Preloading logs one request for the rewarded ad and one for the interstitial, and each
        // answers with code 2000.
        assertEquals(Arrays.asList("激励视频", "插屏"), values("gt_ad_request", "ad_type"));
        assertEquals(Arrays.asList("2000", "2000"), values("gt_ad_send", "ad_code"));
        FrameLayout banner = banner();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) banner.getBackground()).getColor());
        // A second setContext must not preload again: the request count stays at the 2 from the
        // first start.
        game.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        idle(1);
        assertEquals(2, values("gt_ad_request", "ad_type").size());
    }

    @Test
    public void adCheckAnswersLoadedAtOnceElseLoadsAndReportsAvailable() {
        assertTrue(game.adAvailable("reward"));
        // Showing uses up the loaded ad, so the next check answers false and starts a load whose
        // result reaches Unity as onAdAvailable once the clock moves.
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        assertFalse(game.adAvailable("reward"));
        idle(3);
        assertEquals("GSdk.onAdAvailable {\"adSite\":\"reward\"}", last(unity()));
        // An empty site and the banner site both answer false.
        assertFalse(game.adAvailable(""));
        assertFalse(game.adAvailable("banner"));
    }

    @Test
    public void adCheckWithoutNetworkEndsInAdError() {
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        cutNetwork();
        // With the network cut, every load fails. onAdError must be absent after 5 seconds and
        // present after 7, so a change to GGame's retry or timeout timing shows up here.
        assertFalse(game.adAvailable("reward"));
        idle(5);
        assertFalse(last(unity()).contains("onAdError"));
        idle(2);
        assertEquals("GSdk.onAdError {\"adSite\":\"reward\"}", last(unity()));
    }

    @Test
    public void rewardedAdReportsImpressionCompletionAndCloseThenReloads() throws Exception {
        ShadowLog.clear();
        // The ad manager plays the whole video in one posted task, so a single idle delivers every
        // callback, in order.
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("GSdk.onAdImpressed {\"adSite\":\"reward\"}",
                "GSdk.onAdPlayCompleted {\"adSite\":\"reward\"}", "GSdk.onAdClosed {\"adSite\":\"reward\"}"), unity());
        assertEquals(Collections.singletonList("adImpression:reward"), messages("GameAnalytics"));
        assertEquals(Collections.singletonList("激励视频"), values("gt_ad_show", "ad_type"));
        assertEquals(Collections.singletonList("成功"), values("gt_ad_show_end", "result"));
        // The reload request is logged as soon as the ad closes, but its result needs the 500 ms
        // delay, hence idle(1) before the last check.
        assertEquals(Collections.singletonList("激励视频"), values("gt_ad_request", "ad_type"));
        idle(1);
        assertTrue(game.adAvailable("reward"));
    }

    @Test
    public void interstitialCloseCountsAsPlayCompleted() {
        ShadowLog.clear();
        game.displayAd("interstitial");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("GSdk.onAdImpressed {\"adSite\":\"interstitial\"}",
                "GSdk.onAdPlayCompleted {\"adSite\":\"interstitial\"}", "GSdk.onAdClosed {\"adSite\":\"interstitial\"}"), unity());
    }

    @Test
    public void showWithNothingLoadedShowsNothingAndStartsALoad() throws Exception {
        // The first show uses up the preloaded ad and its close starts a reload. idle() runs only
        // tasks due now, so that load is still pending when the second show finds nothing to play.
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        ShadowLog.clear();
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        assertTrue(unity().isEmpty());
        assertEquals(Collections.singletonList("激励视频"), values("gt_ad_request", "ad_type"));
    }

    @Test
    public void failedInterstitialLoadIsRetriedUntilOneLoads() throws Exception {
        NetworkInfo online = cutNetwork();
        game.displayAd("interstitial");
        // Four seconds run the show and the reload that fails for lack of network, reported as
        // code -1.
        idle(4);
        assertTrue(values("gt_ad_send", "ad_code").contains("-1"));
        ShadowLog.clear();
        // Exactly one interstitial request in the next 3 seconds pins the retry spacing: a faster
        // retry loop would log more than one.
        idle(3);
        assertEquals(Collections.singletonList("插屏"), values("gt_ad_request", "ad_type"));
        // With the network restored, a retry within 4 seconds loads and the ad becomes available.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        ShadowLog.clear();
        idle(4);
        assertTrue(values("gt_ad_send", "ad_code").contains("2000"));
        assertTrue(game.adAvailable("interstitial"));
    }

    @Test
    public void bannerContainerShowsOnZeroAndIsGoneOtherwise() {
        View banner = banner();
        // 4 and 0 are View.INVISIBLE and View.VISIBLE. A 4 gives GONE, not INVISIBLE, and 0 makes
        // the container visible again.
        game.changeSiteVisibility("banner", 4);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        game.changeSiteVisibility("banner", 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void logEventSendsTypeColonSite() {
        game.logEvent("reward", "adClick");
        assertEquals("adClick:reward", last(messages("GameAnalytics")));
    }

    @Test
    public void ohayooEventCarriesLevelRitIdAndTheClickedPosition() throws Exception {
        // Level 3 replaces the play_id of 9 sent in the click's JSON, and each event gets a rit_id
        // that depends on its ad type.
        game.setLevel(3);
        ShadowLog.clear();
        game.logOhayooEvent("gt_ad_button_show", "{\"ad_type\":\"插屏\"}");
        game.logOhayooEvent("gt_ad_button_click", "{\"ad_type\":\"激励视频\",\"play_id\":9,\"ad_position\":\"shop\",\"ad_position_type\":\"button\"}");
        assertEquals(Collections.singletonList(945493477), values("gt_ad_button_show", "rit_id"));
        assertEquals(Collections.singletonList(945493476), values("gt_ad_button_click", "rit_id"));
        assertEquals(Collections.singletonList(3), values("gt_ad_button_click", "play_id"));
        // The position fields of the earlier button click are carried over to the gt_ad_show of
        // the next shown ad.
        game.displayAd("reward");
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("shop"), values("gt_ad_show", "ad_position"));
        assertEquals(Collections.singletonList("button"), values("gt_ad_show", "ad_position_type"));
    }

    @Test
    public void ohayooEventWithBadJsonOrNoTypeSendsNothing() {
        ShadowLog.clear();
        // Unparseable params and an empty event name are both dropped without any AppLog event.
        game.logOhayooEvent("gt_ad_button_show", "not json");
        game.logOhayooEvent("", "{}");
        assertTrue(messages("AppLog").isEmpty());
    }

    @Test
    public void onlyTheFirstLevelSendsInitAndLogin() throws Exception {
        ShadowLog.clear();
        // Starting from level -1, setLevel(2) sends gt_init_info and gt_log_in, both with play_id
        // 2. setLevel(5) sends neither but still changes the level.
        game.setLevel(2);
        game.setLevel(5);
        assertEquals(Collections.singletonList(AppLog.getAid()), values("gt_init_info", "user_id"));
        assertEquals(Collections.singletonList(2), values("gt_init_info", "play_id"));
        assertEquals(Collections.singletonList(2), values("gt_log_in", "play_id"));
        assertEquals(5, GGame.getLevel());
    }

    @Test
    public void advertisingIdIsLookedUpOnceEmptyAndRefreshedOnUpdate() throws Exception {
        AdvertisingIdService service = bindAdvertisingIdService();
        // The first call answers null at once; the looked-up id only shows up later, so
        // awaitAdvertisingId polls for it.
        assertNull(game.getDeviceGAID());
        awaitAdvertisingId(service.id);
        AdvertisingIdService next = bindAdvertisingIdService();
        // A new service with a new id shows that updateGAID queries again instead of keeping the
        // first id.
        GGame.updateGAID(activity);
        awaitAdvertisingId(next.id);
    }

    @Test
    public void appVersionIsTheManifestVersionName() {
        assertEquals("1.0", game.appVersion());
    }

    @Test
    public void shakeVibratesForTheGivenTime() {
        // Only the 300 ms duration is checked; the 128 argument is not.
        GGame.runShake(activity, 300, 128);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    /**
     * Advances the paused main looper's clock, running every task that falls due, including the ad
     * manager's delayed loads.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The container that the start adds last to the decor view.
     */
    private FrameLayout banner() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo cutNetwork() {
        // Returns the network it removes so a test can restore it later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return online;
    }

    private AdvertisingIdService bindAdvertisingIdService() {
        AdvertisingIdService service = new AdvertisingIdService();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    private void awaitAdvertisingId(String id) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds. Each round idles the main
        // looper so onServiceConnected can run and free the lookup waiting in take().
        for (int i = 0; i < 500 && !id.equals(game.getDeviceGAID()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(id, game.getDeviceGAID());
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> unity() {
        return messages("Unity");
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The value of key in each AppLog event of that name, in order.
     */
    private static List<Object> values(String event, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (String message : messages("AppLog")) {
            // Each AppLog line is the event name, a space, then the params JSON. Matching the name
            // plus the space keeps gt_ad_show from also picking up gt_ad_show_end.
            if (message.startsWith(event + " ")) {
                values.add(new JSONObject(message.substring(event.length() + 1)).get(key));
            }
        }
        return values;
    }
}
