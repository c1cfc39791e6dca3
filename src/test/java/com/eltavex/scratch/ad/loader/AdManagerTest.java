/*
 * Checks the reward video flow of the AdManager singleton, and checks that AdSettings reads its
 * stored values back when rebuilt. recorder() turns listener callbacks into a list of event names,
 * and can show the ad straight from onAdLoaded. The AdManager instance is cleared before and after
 * each test so that buffered ads and callbacks do not carry over between tests. The settings test
 * swaps the AdSettings singleton for a newly constructed one and restores the original in a
 * finally block.
 */
package com.eltavex.scratch.ad.loader;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.ad.callback.RewardVideoAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reward video's events and use, and the ad settings after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        // A plain activity set up only so that showRewardVideo has an activity to show on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
    }

    /** Records the events by name; onAdLoaded shows the ad when show is set. */
    private RewardVideoAdListener recorder(List<String> events, boolean show) {
        return new RewardVideoAdListener() {
            @Override
            public void onAdLoaded(TTRewardVideoAd ad) {
                events.add("loaded");
                if (show) {
                    // Showing from inside onAdLoaded tests that a just-loaded ad can be shown at
                    // once.
                    AdManager.getInstance().showRewardVideo(activity, true);
                }
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                events.add("verify");
            }

            @Override
            public void onVideoComplete() {
                events.add("complete");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onVideoSkipped() {
                events.add("skipped");
            }
        };
    }

    @Test
    public void aRewardVideoShownFromOnAdLoadedPlaysAndReportsItsCompletion() {
        List<String> events = new ArrayList<>();
        AdManager.getInstance().loadRewardVideo("YOUR_VIDEO_AD_CODE_ID", "刮刮乐", recorder(events, true));
        // The wait's result is not asserted on its own, because the exact list check that follows
        // also fails if close never arrived.
        TestSupport.waitFor(() -> events.contains("close"));
        // The expected order runs load, show, complete, verify, then close.
        assertEquals("[loaded, show, complete, verify, close]", events.toString());
    }

    @Test
    public void aShownRewardVideoIsNotShownAgain() {
        AdManager manager = AdManager.getInstance();
        manager.loadReward("YOUR_VIDEO_AD_CODE_ID", "刮刮乐");
        manager.loadReward("YOUR_VIDEO_AD_CODE_ID", "刮刮乐");
        // Two loads buffer two ads. The private rewardBufferCount field is read reflectively and
        // polled until both have loaded.
        assertTrue(TestSupport.waitFor(() -> ReflectionHelpers.<Integer>getField(manager, "rewardBufferCount") == 2));
        List<String> events = new ArrayList<>();
        manager.setRewardCallback(recorder(events, false));
        manager.showRewardVideo(activity, true);
        // Even with two loaded, a single show leaves hasRewardCached false.
        assertFalse(manager.hasRewardCached());
        manager.showRewardVideo(activity, true);
        // Runs posted main-thread work, so any show event from the second call would be recorded
        // before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Collections.frequency(events, "show"));
    }

    @Test
    public void theStoredAdSettingsAreReadBackAfterARestart() {
        // The application stored the app's name, id and codes at its start.
        AdSettings stored = AdSettings.getInstance();
        List<String> before = settings(stored);
        assertFalse(before.contains(null));
        try {
            // A newly constructed AdSettings has only storage to read from, so matching values
            // prove they were persisted.
            ReflectionHelpers.setStaticField(AdSettings.class, "instance", ReflectionHelpers.callConstructor(AdSettings.class));
            assertEquals(before, settings(AdSettings.getInstance()));
        } finally {
            // Puts the original back even when the assertion fails, so later tests see the
            // settings the application stored.
            ReflectionHelpers.setStaticField(AdSettings.class, "instance", stored);
        }
    }

    private static List<String> settings(AdSettings s) {
        // Nine getters, always in this order, so two lists compare field by field.
        return Arrays.asList(s.getAppName(), s.getAppId(), s.getRewardVideoCode(), s.getFullVideoCode(), s.getScratchInsertCode(),
                s.getInteractionCode(), s.getDrawCode(), s.getBannerCode(), s.getBottomBannerCode());
    }
}
