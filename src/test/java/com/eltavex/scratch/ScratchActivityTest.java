/*
 * Runs the scratch card flow against the AppServer from TestSupport.startScratchServer: the card
 * list home, a card's scratch screen, its settlement and claim, and the insert ads the home shows.
 * setUp turns the server's popup off and clears three InsertAdManager flags so each test starts
 * with no insert armed, and tearDown stops the server and clears its proxy. Screens are built from
 * the intents the app queues, which next returns. Results are checked on screen and against the
 * calls and coupon totals the server records; ad scenes come from the logged ggkupadlogs.json
 * calls.
 */
package com.eltavex.scratch;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.ad.loader.InsertAdManager;
import com.eltavex.scratch.ad.view.AdDialog;
import com.eltavex.scratch.bean.GoldRewardBean;
import com.eltavex.scratch.contract.RewardContract;
import com.eltavex.scratch.presenter.RewardPresenter;
import com.eltavex.scratch.ui.ScratchActivity;
import com.eltavex.scratch.ui.ScratchIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scratching a card to its settlement, claiming the reward, and the finish insert ad on the home. */
@RunWith(RobolectricTestRunner.class)
public class ScratchActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startScratchServer();
        server.setPopup(false);
        InsertAdManager.getInstance().setScratchInsertEnabled(false);
        InsertAdManager.getInstance().setInsertShown(false);
        InsertAdManager.getInstance().setFinishInsertPending(false);
    }

    @After
    public void tearDown() {
        server.stop();
        AppServer.clearProxy();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags a finger over the whole scratch area, row by row. */
    private static void scratch(ScratchActivity activity) {
        // The touchable view is the first child of scratch_area. All events share one time, so
        // only their positions matter.
        View area = ((ViewGroup) activity.findViewById(R.id.scratch_area)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < 100; i++) {
            // i walks a 10 by 10 grid of cell centres, at column i % 10 and row i / 10. For
            // example, i = 37 touches x = 0.75 of the width and y = 0.35 of the height.
            float x = (i % 10 + 0.5f) * area.getWidth() / 10, y = (i / 10 + 0.5f) * area.getHeight() / 10;
            area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private List<String> adScenes() throws Exception {
        List<String> scenes = new ArrayList<>();
        for (AppServer.Call call : server.calls("/ggkupadlogs.json")) {
            // data is URL-encoded JSON, and the regex keeps only the ad_position value. A payload
            // without that key would be returned whole.
            String data = URLDecoder.decode(call.param("data"), "UTF-8");
            scenes.add(data.replaceAll(".*\"ad_position\":\"([^\"]*)\".*", "$1"));
        }
        return scenes;
    }

    private static int adDialogsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown list can include dismissed dialogs, so isShowing is checked as well.
            n += d instanceof AdDialog && d.isShowing() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void scratchingACardSettlesItAndClaimingRaisesTheHomesCoupons() throws Exception {
        // With the screen ad on, the home shows one insert ad dialog once its three cards load,
        // and dismissing it logs the scene scratch.
        server.setScreenAd(true);
        ScratchSDK.getInstance().loadScratchIndexActivity();
        ActivityController<ScratchIndexActivity> homeController = Robolectric.buildActivity(ScratchIndexActivity.class, next()).setup();
        ScratchIndexActivity home = homeController.get();
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        // The home's insert ad, once.
        assertTrue(TestSupport.waitFor(() -> cards.getChildCount() == 3 && adDialogsShown() == 1));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(TestSupport.waitFor(() -> server.calls("/ggkupadlogs.json").size() == 1));
        assertEquals("[scratch]", adScenes().toString());

        cards.getChildAt(0).performClick();
        Intent intent = next();
        // A card opened from the list has no ad video, so look_ad_video is "0" and ad_code is
        // empty. Both values are passed on to /api/card/receive.
        assertEquals("0", intent.getStringExtra("look_ad_video"));
        assertEquals("", intent.getStringExtra("ad_code"));
        String code = intent.getStringExtra("code");
        // Pausing the home, as when another screen covers it, makes the later resume a return from
        // the card.
        homeController.pause();
        ActivityController<ScratchActivity> controller = Robolectric.buildActivity(ScratchActivity.class, intent).setup();
        ScratchActivity activity = controller.get();
        assertTrue(TestSupport.waitFor(() -> text(activity, R.id.scratch_title).equals("刮刮卡 " + code)));
        scratch(activity);
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.settlement_layout).isShown()));
        AppServer.Call receive = server.lastCall("/api/card/receive");
        assertEquals(code, receive.param("reward_code"));
        assertEquals("0", receive.param("look_ad_video"));
        assertEquals("", receive.param("ad_code"));
        // The coin count is the digits of the reward text: "恭喜获得 12 张兑换券" gives "12". The count is
        // then checked in both the text and the claim button.
        String coins = text(activity, R.id.settlement_reward_txt).replaceAll("\\D", "");
        assertEquals("恭喜获得 " + coins + " 张兑换券", text(activity, R.id.settlement_reward_txt));
        assertEquals("领取 " + coins + " 张兑换券", text(activity, R.id.settlement_submit));
        assertEquals("放弃奖励", text(activity, R.id.settlement_clear));

        activity.findViewById(R.id.settlement_submit).performClick();
        assertTrue(TestSupport.waitFor(() -> text(activity, R.id.settlement_reward_txt).startsWith("已领取")));
        String userid = server.userIds().get(0);
        // After the claim, the first user's coupon total on the server equals that count.
        assertEquals(Long.parseLong(coins), server.coupons(userid));
        assertEquals("当前共 " + coins + " 张兑换券", text(activity, R.id.settlement_sub_title));
        // After the claim the same button closes the screen.
        activity.findViewById(R.id.settlement_submit).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Back on the home: the raised count, and the finish insert ad the result armed, once.
        homeController.resume();
        // Back on the home, the cash card shows the new total and the claim has armed one finish
        // insert ad, logged as scratchfinish after scratch. The card count reads 2.
        assertTrue(TestSupport.waitFor(() -> coins.equals(text(home, R.id.scratch_cash_card)) && adDialogsShown() == 1));
        assertEquals("2", text(home, R.id.scratch_card_count));
        assertTrue(TestSupport.waitFor(() -> server.calls("/ggkupadlogs.json").size() == 2));
        assertEquals("[scratch, scratchfinish]", adScenes().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A further pause and resume reloads the index (its third call), but the finish insert
        // does not show again.
        homeController.pause().resume();
        assertTrue(TestSupport.waitFor(() -> server.calls("/api/card/index").size() == 3));
        TestSupport.advance(500);
        assertEquals(0, adDialogsShown());
    }

    @Test
    public void aSecondClaimIsRefusedAndAUsedOrUnknownCardShowsTheServersMessage() {
        ScratchSDK.getInstance().loadScratchIndexActivity();
        ScratchIndexActivity home = Robolectric.buildActivity(ScratchIndexActivity.class, next()).setup().get();
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        assertTrue(TestSupport.waitFor(() -> cards.getChildCount() == 3));
        cards.getChildAt(0).performClick();
        Intent intent = next();
        ScratchActivity activity = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> text(activity, R.id.scratch_title).length() > 0));
        scratch(activity);
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.settlement_layout).isShown()));
        activity.findViewById(R.id.settlement_submit).performClick();
        assertTrue(TestSupport.waitFor(() -> text(activity, R.id.settlement_reward_txt).startsWith("已领取")));
        long coupons = server.coupons(server.userIds().get(0));
        // After a claim, the give-up button also finishes the screen.
        activity.findViewById(R.id.settlement_clear).performClick();
        assertTrue(activity.isFinishing());

        List<GoldRewardBean> templates = new ArrayList<>();
        // A RewardPresenter with a recording view claims the same settlement code again. The
        // server refuses with a toast, no template arrives and the coupon total is unchanged.
        RewardPresenter presenter = new RewardPresenter();
        presenter.attachView(new RewardContract.RewardView() {
            @Override
            public void templateReceiveResult(GoldRewardBean data) {
                templates.add(data);
            }

            @Override
            public void complete() {
            }
        });
        presenter.receiveReward(server.lastCall("/api/card/settlement_receive").param("code"));
        assertTrue(TestSupport.waitFor(() -> "该奖励已领取，请勿重复领取".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(templates.isEmpty());
        assertEquals(coupons, server.coupons(server.userIds().get(0)));

        // Reopening with the same intent shows the used-card message in place of the scratch
        // title. An unknown code such as "nope" shows the not-found message after a call to
        // /api/card/detail.
        ScratchActivity again = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> "该卡片已刮开".equals(text(again, R.id.tv_view_content))));
        assertFalse(again.findViewById(R.id.scratch_title).isShown());
        ScratchActivity.startScratchActivity("nope", "0", "");
        ScratchActivity unknown = Robolectric.buildActivity(ScratchActivity.class, next()).setup().get();
        assertTrue(TestSupport.waitFor(() -> "卡片不存在".equals(text(unknown, R.id.tv_view_content))));
        assertNotNull(server.lastCall("/api/card/detail"));
    }
}
