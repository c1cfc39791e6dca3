/*
 * Drives the scratch home screen under Robolectric against a test server that is started before
 * and stopped after each test. Each test opens the home through ScratchSDK, reads the views and
 * dialogs it shows, and checks the intents it starts. next() pops intents from the application's
 * started-activity queue, so each call consumes one and later checks see only newer ones. Tests
 * change what the server returns through its setters before or between openings. Two tests hand
 * ScratchIndexFragment.showScratchIndex a bean parsed from JSON to reach cases the server does not
 * produce.
 */
package com.eltavex.scratch;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.ad.loader.InsertAdManager;
import com.eltavex.scratch.bean.ScratchIndexBean;
import com.eltavex.scratch.ui.CashExchangeActivity;
import com.eltavex.scratch.ui.RewardVideoActivity;
import com.eltavex.scratch.ui.ScratchActivity;
import com.eltavex.scratch.ui.ScratchIndexActivity;
import com.eltavex.scratch.ui.ScratchIndexFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scratch home: listing, the empty state's countdown, a failing server, the video dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScratchIndexFragmentTest {

    private AppServer server;
    /**
     * Set by openHome, so after a second opening it points at the newest activity and the helpers
     * read that one.
     */
    private ScratchIndexActivity home;

    @Before
    public void setUp() {
        server = TestSupport.startScratchServer();
        // InsertAdManager is a singleton that outlives a test, so its three flags are reset here
        // before every test rather than inherited from the last one.
        InsertAdManager.getInstance().setScratchInsertEnabled(false);
        InsertAdManager.getInstance().setInsertShown(false);
        InsertAdManager.getInstance().setFinishInsertPending(false);
    }

    @After
    public void tearDown() {
        server.stop();
        // The tests route the app's HTTP through a proxy port, so that setting is cleared here as
        // well as the server being stopped.
        AppServer.clearProxy();
    }

    private static Intent next() {
        // Removes and returns the oldest intent not yet taken, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<ScratchIndexActivity> openHome() {
        // The SDK call only queues an intent, because Robolectric does not launch activities
        // itself. The activity is then built from that intent and taken through setup, which runs
        // create, start and resume.
        ScratchSDK.getInstance().loadScratchIndexActivity();
        ActivityController<ScratchIndexActivity> c = Robolectric.buildActivity(ScratchIndexActivity.class, next()).setup();
        home = c.get();
        return c;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private RecyclerView cards() {
        return home.findViewById(R.id.recycler_view);
    }

    private static Dialog shownDialog() {
        // The latest dialog can already be dismissed, so one that is not showing counts as no
        // dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void homeListsTheServersCardsAndCounts() {
        openHome();
        // Cards arrive through an asynchronous request, so the count is polled until the server's
        // three cards are bound.
        assertTrue(TestSupport.waitFor(() -> cards().getChildCount() == 3));
        assertEquals("0", text(R.id.scratch_cash_card));
        assertEquals("3", text(R.id.scratch_card_count));
        assertTrue(text(R.id.scratch_notice_txt).startsWith("已刮开 0 张卡片"));
        ImageView item = cards().getChildAt(0).findViewById(R.id.scratch_card_img);
        // The image keeps a 351:110 shape, to within one pixel for integer rounding. For example,
        // a width of 702 gives a height of 702 * 110 / 351 = 220.
        assertEquals(item.getWidth() * 110 / 351, item.getLayoutParams().height, 1);
        // The card image loads asynchronously, so the drawable is polled.
        assertTrue(TestSupport.waitFor(() -> item.getDrawable() != null));
        // The tips dialog once per install.
        Dialog tips = shownDialog();
        assertEquals("赚钱说明", ((TextView) tips.findViewById(R.id.tv_title)).getText().toString());
        tips.findViewById(R.id.btn_submit).performClick();
        // The header's right item opens the cash exchange screen.
        home.findViewById(R.id.ctv_right).performClick();
        assertEquals(CashExchangeActivity.class.getName(), next().getComponent().getClassName());
        // The server now answers with one card, and the second opening is expected to show that
        // count without the tips dialog.
        server.setCardCount(1);
        openHome();
        assertTrue(TestSupport.waitFor(() -> "1".equals(text(R.id.scratch_card_count))));
        assertNull(shownDialog());
        // A card whose image width reads "0" takes the default 351:110 shape.
        ScratchIndexFragment fragment = (ScratchIndexFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Only img_width and img_height are given, with the width at 0. The fragment must not
        // divide by it and instead uses the 351:110 shape.
        fragment.showScratchIndex(new Gson().fromJson("{\"my_card\":{\"card_list\":[{\"img_width\":\"0\",\"img_height\":\"110\"}]}}", ScratchIndexBean.class));
        assertTrue(TestSupport.waitFor(() -> cards().getChildCount() == 1));
        ImageView zero = cards().getChildAt(0).findViewById(R.id.scratch_card_img);
        assertEquals(zero.getWidth() * 110 / 351, zero.getLayoutParams().height, 1);
    }

    @Test
    public void emptyListCountsDownAndReloadsAtZero() {
        // Turns off the popup so that no dialog covers the empty state.
        server.setPopup(false);
        server.setCardCount(0);
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, so the counter starts at 01:02:05, or
        // 01:02:04 if a tick has passed. The description shows 3725 / 60 = 62 minutes.
        server.setRefreshSeconds(3725);
        openHome();
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.empty_times).isShown()));
        assertTrue(text(R.id.scratch_time_counter).matches("01:02:0[45]"));
        assertEquals("每 62 分钟发一次新卡片，每次 0 张", text(R.id.scratch_timer_desp));
        // Two more seconds bring the counter down to 01:02:03 or 01:02:02.
        TestSupport.advance(2000);
        assertTrue(text(R.id.scratch_time_counter).matches("01:02:0[23]"));
        server.setCardCount(2);
        // Running the main looper over the whole 3725 seconds brings the countdown to zero, which
        // reloads the index. With the card count now 2, the list reappears with two cards.
        ShadowLooper.idleMainLooper(3725, TimeUnit.SECONDS);
        assertTrue(TestSupport.waitFor(() -> cards().isShown() && cards().getChildCount() == 2));
        // A count_down the server leaves out asks for a manual refresh, under the default description.
        ScratchIndexFragment fragment = (ScratchIndexFragment) home.getSupportFragmentManager().getFragments().get(0);
        // card_num is 0 and count_down is absent, which sends the fragment down its no-countdown
        // path.
        fragment.showScratchIndex(new Gson().fromJson("{\"card_num\":\"0\",\"my_card\":{\"card_list\":[]}}", ScratchIndexBean.class));
        assertEquals("请手动刷新", text(R.id.scratch_time_counter));
        assertTrue(text(R.id.scratch_timer_desp).startsWith("每天 00:00 12:00 17:00 20:00"));
    }

    @Test
    public void serverErrorShowsItsCodeReportsItOnceAndRetries() throws Exception {
        server.setPopup(false);
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port. Each request has its body parsed so that POST
        // parameters show up in getParameters, is recorded, and is answered with 503.
        NanoHTTPD busy = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    session.parseBody(new HashMap<>());
                } catch (Exception ignored) {
                }
                // Because requests arrive through a proxy, getUri holds the full URL, host
                // included.
                seen.add(session.getUri() + " " + session.getParameters());
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "busy");
            }
        };
        try {
            busy.start();
            // Points the proxy port at this server, so every request the app makes meets a 503.
            System.setProperty("http.proxyPort", String.valueOf(busy.getListeningPort()));
            openHome();
            // The first recorded request is the index load and the second is the failure log
            // upload. The error view shows the status code.
            assertTrue(TestSupport.waitFor(() -> seen.size() >= 2 && text(R.id.tv_view_content).contains("503")));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败，请稍后重试,错误码：503,错误信息：Service Unavailable"));
            assertTrue(seen.get(0).startsWith("http://server.example/api/card/index"));
            // The failure goes to the log as action 10007; the failing log upload itself is not logged again.
            assertTrue(seen.get(1), seen.get(1).startsWith("http://server.example/ggklogs.json {") && seen.get(1).contains("actionType=[10007]"));
            assertTrue(seen.get(1).contains("url=[http://server.example/api/card/index]"));
            // A further second without new requests shows that the index is not retried
            // automatically and that the upload's own 503 is not logged.
            TestSupport.advance(1000);
            assertEquals(seen.toString(), 2, seen.size());
        } finally {
            busy.stop();
        }
        // Sends requests back to the working server, so the tap on the loading view retries and
        // this time gets three cards.
        server.useAsProxy();
        home.findViewById(R.id.base_loading_view).performClick();
        assertTrue(TestSupport.waitFor(() -> cards().getChildCount() == 3));
        assertFalse(home.findViewById(R.id.base_loading_view).isShown());
    }

    @Test
    public void videoDialogLeadsThroughTheRewardVideoAndRemembersNotAgain() {
        server.setPopup(false);
        // Turns on the server's video ad settings so that tapping a card goes through the video
        // dialog.
        server.setVideoAd(true, true);
        ActivityController<ScratchIndexActivity> c = openHome();
        assertTrue(TestSupport.waitFor(() -> cards().getChildCount() == 3));
        String code = cardCode(0);
        // Unticked, the choice is not kept.
        cards().getChildAt(0).performClick();
        Dialog dialog = shownDialog();
        View notAgain = dialog.findViewById(R.id.not_show_tips);
        // The "do not show again" box starts ticked, and the tap unticks it before submitting.
        assertTrue(notAgain.isSelected());
        notAgain.performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        Intent video = next();
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());
        // Pausing the home here means its later resume triggers the second index load that is
        // awaited below.
        c.pause();
        // Building the reward video activity plays the ad. When it ends, ScratchActivity is
        // started with the tapped card's code, a look_ad_video flag of "1" and the ad code.
        Robolectric.buildActivity(RewardVideoActivity.class, video).setup();
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent scratch = next();
        assertEquals(ScratchActivity.class.getName(), scratch.getComponent().getClassName());
        assertEquals(code, scratch.getStringExtra("code"));
        assertEquals("1", scratch.getStringExtra("look_ad_video"));
        assertEquals("YOUR_VIDEO_AD_CODE_ID", scratch.getStringExtra("ad_code"));
        c.resume();
        // The resume reloads the index, for two calls in all.
        assertTrue(TestSupport.waitFor(() -> server.calls("/api/card/index").size() == 2));
        // Ticked (the default), the next card goes straight to the video.
        cards().getChildAt(1).performClick();
        // The unticked choice was not kept, so the dialog appears again. Submitting it with the
        // box ticked stores the choice.
        shownDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals(RewardVideoActivity.class.getName(), next().getComponent().getClassName());
        cards().getChildAt(2).performClick();
        // With the choice stored, the third card opens the video with no dialog.
        assertNull(shownDialog());
        assertEquals(RewardVideoActivity.class.getName(), next().getComponent().getClassName());
    }

    private String cardCode(int position) {
        // Each card's item view carries its CardListBean as the view tag, and the code is read
        // from it.
        return ((ScratchIndexBean.CardListBean) cards().getChildAt(position).getTag()).getCode();
    }
}
