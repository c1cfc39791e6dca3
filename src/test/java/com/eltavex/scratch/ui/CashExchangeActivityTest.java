/*
 * Tests the withdrawal screen against a test server that keeps a coupon balance for each user.
 * open() builds the screen, waits until its layout becomes visible after the initial load, and
 * lets 100 ms of posted work run. Tests raise or lower the server's balance between openings, pick
 * an amount in the grid, submit, and check the request, the balance, toasts, dialogs and the
 * success screen. Worked numbers follow from a 12-coupon balance: 20 - 12 = 8 short, and 12 - 10 =
 * 2 left after a ¥10 withdrawal. The SDK's record screen name is global, so tearDown clears it.
 */
package com.eltavex.scratch.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.R;
import com.eltavex.scratch.ScratchSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashExchangeActivityTest {
    private static final String PATH = "/api/money/with_draw_coupon";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startScratchServer();
    }

    @After
    public void tearDown() {
        // ScratchSDK is a singleton, so the record screen set by a test is reset here to keep the
        // right item hidden in other tests.
        ScratchSDK.getInstance().setRecordActivityName(null);
        server.stop();
        AppServer.clearProxy();
    }

    @Test
    public void withdrawalWithinTheBalanceOpensTheSuccessScreenAndLowersTheBalance() {
        CashExchangeActivity first = open();
        // Opening the screen calls the same path to load the balance, without apply_amount.
        assertNull(server.lastCall(PATH).param("apply_amount"));
        assertEquals("0", text(first, R.id.exchange_total_money));
        first.findViewById(R.id.ctv_back).performClick();
        assertTrue(first.isFinishing());
        // The server learns the user from the first call, so only then can its balance be set.
        String user = server.userIds().get(0);
        server.setCoupons(user, 12);

        CashExchangeActivity screen = open();
        assertEquals("12", text(screen, R.id.exchange_total_money));
        RecyclerView amounts = screen.findViewById(R.id.exchange_money_view);
        assertEquals(3, ((GridLayoutManager) amounts.getLayoutManager()).getSpanCount());
        String shown = TestSupport.visibleTexts(screen.getWindow().getDecorView()).toString();
        // With 12 coupons, ¥5 and ¥10 show as available, and ¥20 shows 20 - 12 = 8 short.
        assertTrue(shown, shown.contains("¥1, 新人专享, ¥5, 可提现, ¥10, 可提现, ¥20, 还差 8 张"));
        // The first amount is selected by default, and it needs one coupon.
        assertTrue(amounts.getChildAt(0).isSelected());
        assertEquals("所需兑换券：1", text(screen, R.id.exchange_count_tips));
        assertTrue(text(screen, R.id.exchange_desc).startsWith("1. 当前兑换券 12 张"));

        amounts.getChildAt(2).performClick();
        // The selection updates through posted work, so 100 ms are run before submitting.
        TestSupport.advance(100);
        screen.findViewById(R.id.exchange_submit).performClick();
        assertTrue(TestSupport.waitFor(screen::isFinishing));
        assertEquals("10", server.lastCall(PATH).param("apply_amount"));
        // 12 - 10 leaves 2 coupons, which both the success text and the next opening show.
        assertEquals(2, server.coupons(user));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WithdrawalSuccessActivity.class.getName(), next.getComponent().getClassName());
        Activity success = Robolectric.buildActivity(WithdrawalSuccessActivity.class, next).setup().get();
        assertEquals("已申请提现 ¥10 到微信，剩余兑换券 2 张\n\n预计 1-3 个工作日到账", text(success, R.id.success_tips).trim());
        success.findViewById(R.id.success_ok).performClick();
        assertTrue(success.isFinishing());

        assertEquals("2", text(open(), R.id.exchange_total_money));
    }

    @Test
    public void selectionMovesTheHighlightAndTheNeededCoupons() {
        CashExchangeActivity screen = open();
        RecyclerView amounts = screen.findViewById(R.id.exchange_money_view);
        amounts.getChildAt(2).performClick();
        TestSupport.advance(100);
        // Picking ¥10 makes it the only highlighted item and shows 10 coupons needed.
        assertEquals("所需兑换券：10", text(screen, R.id.exchange_count_tips));
        assertTrue(amounts.getChildAt(2).isSelected());
        assertFalse(amounts.getChildAt(0).isSelected());
        amounts.getChildAt(1).performClick();
        TestSupport.advance(100);
        assertEquals("所需兑换券：5", text(screen, R.id.exchange_count_tips));
        assertTrue(amounts.getChildAt(1).isSelected());
        assertFalse(amounts.getChildAt(2).isSelected());
    }

    @Test
    public void amountAboveTheBalanceShowsTheDialogAndSendsNothing() {
        CashExchangeActivity screen = open();
        // The balance is 0 and the default ¥1 needs one coupon, so the check fails on the client.
        screen.findViewById(R.id.exchange_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[余额不足, 亲，加油赚更多哦, 知道了]", TestSupport.visibleTexts(dialog.getWindow().getDecorView()).toString());
        TestSupport.advance(500);
        // After half a second the load is still the only call on the path, so nothing was
        // submitted.
        assertEquals(1, server.calls(PATH).size());
        dialog.findViewById(R.id.tips_dialog_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedOrFailedWithdrawalShowsTheMessageAndEndsTheProgress() {
        open();
        String user = server.userIds().get(0);
        server.setCoupons(user, 12);
        // The screen loads a balance of 12. The server then lowers it to 3, so the client sends a
        // request the server refuses.
        CashExchangeActivity screen = open();
        server.setCoupons(user, 3);
        RecyclerView amounts = screen.findViewById(R.id.exchange_money_view);
        amounts.getChildAt(2).performClick();
        TestSupport.advance(100);
        screen.findViewById(R.id.exchange_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(TestSupport.waitFor(() -> !progress.isShowing()));
        // The server's message gives 10 - 3 = 7 still needed, and the balance stays at 3.
        assertEquals("兑换券不足，还差 7 张", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.coupons(user));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the server stopped, the same submit fails to connect. The progress dialog still
        // closes, and a connection error toast is shown.
        server.stop();
        screen.findViewById(R.id.exchange_submit).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertTrue(TestSupport.waitFor(() -> !again.isShowing()));
        assertEquals("请求连接失败，请检查网络设置，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recordItemShowsOnlyWhenARecordScreenIsSet() {
        View more = open().findViewById(R.id.ctv_right);
        assertEquals(View.GONE, more.getVisibility());
        // Once a record activity class name is set, the right item shows and opens that class.
        ScratchSDK.getInstance().setRecordActivityName(WithdrawalSuccessActivity.class.getName());
        CashExchangeActivity screen = open();
        TextView record = screen.findViewById(R.id.ctv_right);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals("提现记录", record.getText().toString());
        record.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WithdrawalSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    private CashExchangeActivity open() {
        CashExchangeActivity screen = Robolectric.buildActivity(CashExchangeActivity.class).setup().get();
        // The layout turns visible once the balance has loaded, so the views are filled when
        // checks run.
        assertTrue(TestSupport.waitFor(() -> screen.findViewById(R.id.exchange_layout).getVisibility() == View.VISIBLE));
        TestSupport.advance(100);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
