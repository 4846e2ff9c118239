package com.brivozo.ad.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
        for (String name : new String[]{"gGame", "GAID"}) {
            Field field = GGame.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field level = GGame.class.getDeclaredField("level");
        level.setAccessible(true);
        level.setInt(null, -1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = GGame.getInstance();
        game.setContext(activity);
        idle(1);
    }

    @Test
    public void startPreloadsBothAdsAndAddsTheBannerContainer() throws Exception {
        assertEquals(Arrays.asList("激励视频", "插屏"), values("gt_ad_request", "ad_type"));
        assertEquals(Arrays.asList("2000", "2000"), values("gt_ad_send", "ad_code"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout banner = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) banner.getBackground()).getColor());
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The value of key in each AppLog event of that name, in order.
     */
    private static List<Object> values(String event, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (String message : messages("AppLog")) {
            if (message.startsWith(event + " ")) {
                values.add(new JSONObject(message.substring(event.length() + 1)).get(key));
            }
        }
        return values;
    }
}
