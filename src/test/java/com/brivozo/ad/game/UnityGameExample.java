package com.brivozo.ad.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part under Robolectric: starts the plug-in, checks and shows the rewarded
 * ad, and prints the log, where I/Unity, I/GameAnalytics and I/AppLog lines are what those
 * received. Run it with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GGame.getInstance().setContext(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("adAvailable(reward) = " + GGame.getInstance().adAvailable("reward"));
        GGame.getInstance().displayAd("reward");
        shadowOf(getMainLooper()).idle();
    }
}
