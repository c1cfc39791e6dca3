/*
 * Drives MainActivity under Robolectric and plays the H5 page's side by calling the JsBridge
 * registered as injectedObject on the activity's WebView. It then checks what the app did: screens
 * started, scripts run on the page, views changed, the clipboard, toasts and cookies. setUp starts
 * the AppServer and resets the privacy flag, the per-run web login flag and the routers' static
 * context. Most tests then call startHome, which builds the activity and waits out the splash so
 * that only intents caused by the test are queued. Queued screens are built by open, scripts sent
 * to the page are read back through jsSince and lastCallback, and tearDown finishes the activity,
 * runs it to destroy and stops the server.
 */
package com.eltavex.pick.webview.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.common.UrlRouter;
import com.eltavex.base.manager.AppManager;
import com.eltavex.pick.TestSupport;
import com.eltavex.pick.settlement.ui.GoldSettlementActivity;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.user.account.UserManager;
import com.eltavex.pick.webview.client.JsBridge;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.ui.FlowAdActivity;
import com.eltavex.scratch.ui.InsertAdActivity;
import com.eltavex.scratch.ui.RewardVideoActivity;
import com.eltavex.scratch.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The H5 home page's calls into the app, sent through the JsBridge the fragment adds to its WebView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X5WebFragmentTest.ShadowFileChooserParams.class)
public class X5WebFragmentTest {

    /** The WebView engine's answer to a file chooser result, which Robolectric has no engine for. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns a one-element array holding the result's data Uri only for RESULT_OK with a
         * non-null Intent and Uri; any other answer gives null. The file chooser test relies on
         * this to get exactly the picked file back.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    private AppServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // Started here, ahead of launch, so every test runs against a server that is already up.
        server = AppServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        // Stores the privacy agreement as accepted so every launch starts from the agreed state.
        SpUtils.getInstance().putBoolean("agree_privacy_service", true);
        AppManager.getInstance().setWebLoginSynced(false); // a new run
        // The routers keep the Application they first saw; each Robolectric test has a new one.
        for (Class<?> router : new Class<?>[]{UrlRouter.class, SchemeRouter.class}) {
            try {
                // getDeclaredField with set(null, ...) writes a static field. A reflective failure
                // becomes an AssertionError so setUp fails loudly instead of running with a stale
                // context.
                java.lang.reflect.Field context = router.getDeclaredField("context");
                context.setAccessible(true);
                context.set(null, app);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void tearDown() {
        // A test may already have finished the activity (closeWebview, the second back), so finish
        // is called only when it has not.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        controller.pause().stop().destroy();
        server.stop();
        AppServer.clearProxy();
    }

    private void launch() {
        // setup takes the activity through create, start and resume. webview_detail is the WebView
        // whose bridge and scripts the tests inspect.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview_detail);
    }

    private void finishSplash() {
        // Advances 3000 ms through TestSupport, then waits for the splash view to be hidden.
        // Clearing the started activities afterwards drops anything launched during startup, so
        // nextStarted returns only intents the test's own calls caused.
        TestSupport.advance(3000);
        assertTrue(TestSupport.waitFor(() -> !activity.findViewById(R.id.fm_splash).isShown()));
        shadowOf(app).clearNextStartedActivities();
    }

    private void startHome() {
        launch();
        finishSplash();
    }

    /** The page's call: the WebView runs the bridge object's method on its own thread. */
    private void send(String event, String data) throws Exception {
        // Looks up the object registered with addJavascriptInterface under the name the page uses,
        // injectedObject.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("injectedObject");
        // A one-element array lets the lambda hand back a Throwable, since captured locals must be
        // effectively final.
        Throwable[] error = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                bridge.setJsContent(event, data);
            } catch (Throwable e) {
                error[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        // Waits at most 5000 ms. An error caught on the bridge thread is rethrown here with the
        // event name, so a bridge call that throws fails the test instead of being lost. A further
        // 100 ms is advanced before the test looks at the call's effects.
        thread.join(5000);
        if (error[0] != null) {
            throw new AssertionError(event + " threw on the bridge thread", error[0]);
        }
        TestSupport.advance(100);
    }

    /** The script the app ran on the page since the given callback, or null. */
    private String jsSince(ValueCallback<String> before) {
        // The identity of the last callback marks whether a new script ran: if it is still the
        // same object as before, nothing was evaluated since and null is returned. With null as
        // before, any script recorded with a callback counts.
        return shadowOf(webView).getLastEvaluatedJavascriptCallback() == before ? null
                : shadowOf(webView).getLastEvaluatedJavascript();
    }

    private ValueCallback<String> lastCallback() {
        return shadowOf(webView).getLastEvaluatedJavascriptCallback();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with "no screen opened" when the queue is empty, then checks that the intent
        // targets the expected class before building that screen with the same intent.
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.advance(100);
        return screen;
    }

    @Test
    public void homeLoadedDuringSplashGivesThePageTheUserOnceLoggedInOncePerRun() throws Exception {
        // An empty id and token leave the user logged out, so the app must log in during this run.
        UserManager.getInstance().setUserId("");
        UserManager.getInstance().setLoginToken("");
        synchronized (server) { // the login answer waits until the page has said it is loaded
            launch();
            // The page reports it has loaded while the splash is still up, and no script may reach
            // the page yet.
            send("homeLoaded", "");
            assertNull(jsSince(null));
        }
        // Releasing the lock lets the login answer through, and after the splash the page receives
        // user_acount with the user's money.
        finishSplash();
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("javascript:user_acount(" + UserManager.getInstance().getMoney() + ")", jsSince(null));

        // setWebLoginSynced(false) in setUp made this the run's first sync. A second homeLoaded
        // must leave the last callback unchanged.
        ValueCallback<String> synced = lastCallback();
        send("homeLoaded", "");
        assertNull("synced twice in one run", jsSince(synced));
    }

    @Test
    public void copyRefreshAndTitleColourChangeTheHomeScreen() throws Exception {
        startHome();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty text puts nothing on the clipboard and shows no toast; a non-empty one is
        // copied and confirmed by a toast.
        send("copy", "");
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getTextOfLatestToast());
        send("copy", "INVITE42");
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Pull to refresh starts disabled. The page turns it on with "1" and off with "0", and one
        // pull while it is on reloads the WebView exactly once.
        assertFalse(refresh.isEnabled());
        send("refresh", "1");
        assertTrue(refresh.isEnabled());
        pull(refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        send("refresh", "0");
        assertFalse(refresh.isEnabled());

        // "#FF4E33" has no alpha, so it reads as opaque 0xFFFF4E33 on both the status bar and the
        // title bar.
        send("title_bg_color", "#FF4E33");
        assertEquals(0xFFFF4E33, color(R.id.status_bar_layout));
        assertEquals(0xFFFF4E33, color(R.id.title_layout));
        // Five hex digits is not a colour format. Because send fails on any throw on the bridge
        // thread, this also checks that the bad value is absorbed, leaving the title at
        // 0xFFFF4E33.
        send("title_bg_color", "#FF4E3");
        assertEquals("a colour written wrong changes nothing", 0xFFFF4E33, color(R.id.title_layout));
    }

    private int color(int id) {
        // Both bars must have a plain ColorDrawable background; any other drawable fails the cast.
        return ((android.graphics.drawable.ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** A pull down the page; the spinner's end (a view animation Robolectric does not end) is stood in for. */
    private void pull(SwipeRefreshLayout view) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        // Presses at y 10, moves down in 20 px steps to 1500 (75 moves) and releases there, a long
        // enough drag to start a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1500; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, 1500, 0));
        assertTrue(view.isRefreshing());
        // mListener is the private field holding the OnRefreshListener the app registered. Calling
        // its onRefresh directly is what makes the WebView reload.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    @Test
    public void settlementTemplateOpensTheRewardScreenClosableAfterItsCountdown() throws Exception {
        startHome();
        // reward_coin_txt carries an HTML font tag that is shown as styled text, so the TextView's
        // plain string has the tag removed. count_time gives the seconds before the close icon
        // appears.
        send("show_settlement_template", "{\"reward_coin_txt\":\"恭喜获得<font color='#FF4E33'>100</font>金币\",\"count_time\":\"5\"}");
        ShadowChoreographer.setPaused(true); // else Robolectric runs its endless light animation seconds ahead
        GoldSettlementActivity screen = open(GoldSettlementActivity.class, nextStarted());
        assertEquals("恭喜获得100金币", ((TextView) screen.findViewById(R.id.tv_reward_monery)).getText().toString());
        View close = screen.findViewById(R.id.close_icon);
        // With count_time 5 the icon is still hidden at 4500 ms and is shown by 5500 ms.
        TestSupport.advance(4500);
        assertFalse(close.isShown());
        TestSupport.advance(1000);
        assertTrue(close.isShown());
        // Back is ignored on this screen; only the close icon finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        close.performClick();
        assertTrue(screen.isFinishing());

        // A count_time that is not a number falls back to a delay between 2500 and 3500 ms,
        // bracketed by the two steps below.
        send("show_settlement_template", "{\"reward_coin_txt\":\"1\",\"count_time\":\"soon\"}");
        screen = open(GoldSettlementActivity.class, nextStarted());
        TestSupport.advance(2500);
        assertFalse(screen.findViewById(R.id.close_icon).isShown());
        TestSupport.advance(1000);
        assertTrue(screen.findViewById(R.id.close_icon).isShown());
    }

    @Test
    public void rewardVideoRotatesTheAdScreensAndEachCloseContinuesTheGame() throws Exception {
        startHome();
        List<String> shown = new ArrayList<>();
        // Four calls cover one full rotation of ad screens, and each branch closes its screen the
        // way a user would. The reward video finishes itself within 5000 ms, the insert ad closes
        // by its close icon, and the flow ad closes by its close icon after 3000 ms.
        for (int i = 0; i < 4; i++) {
            send("show_reward_video", "");
            Intent intent = nextStarted();
            assertNotNull(intent);
            String name = intent.getComponent().getShortClassName();
            // Taken before the screen closes, so jsSince sees only the continue_game that this
            // close sends.
            ValueCallback<String> before = lastCallback();
            if (name.endsWith("RewardVideoActivity")) {
                // The rewardType extra tells the two video kinds apart, giving video4 and video5.
                shown.add("video" + intent.getStringExtra("rewardType"));
                Activity screen = open(RewardVideoActivity.class, intent);
                TestSupport.advance(5000);
                assertTrue(screen.isFinishing());
            } else if (name.endsWith("InsertAdActivity")) {
                shown.add("insert");
                open(InsertAdActivity.class, intent).findViewById(com.eltavex.scratch.R.id.icon_dialog_close).performClick();
            } else {
                shown.add("flow");
                Activity screen = open(FlowAdActivity.class, intent);
                TestSupport.advance(3000);
                screen.findViewById(com.eltavex.scratch.R.id.close_icon).performClick();
            }
            TestSupport.advance(100);
            assertEquals(shown + " closed", "javascript:continue_game()", jsSince(before));
        }
        // reward video, insert ad, full-screen video, flow ad; the rotation lives as long as the process
        List<String> order = Arrays.asList("video4", "insert", "video5", "flow");
        // The rotation may start anywhere, so the list is turned to begin at video4 before
        // comparing. For example, [insert, video5, flow, video4] has video4 at index 3, and
        // rotating by -3 gives [video4, insert, video5, flow]. Without a video4 the list is left
        // as is and the comparison fails.
        Collections.rotate(shown, shown.indexOf("video4") < 0 ? 0 : -shown.indexOf("video4"));
        assertEquals(order, shown);
    }

    @Test
    public void insertAdOpensItsScreenAndItsCloseContinuesTheGame() throws Exception {
        startHome();
        send("show_insert_ad", "");
        ValueCallback<String> before = lastCallback();
        open(InsertAdActivity.class, nextStarted()).findViewById(com.eltavex.scratch.R.id.icon_dialog_close).performClick();
        TestSupport.advance(100);
        assertEquals("javascript:continue_game()", jsSince(before));
    }

    @Test
    public void jumpNativeOpensTheRoutedScreenAndTheReturnGoesBackToTheGame() throws Exception {
        startHome();
        // Type 1 carries JSON content with the page URL and title, which opens in WebViewActivity.
        send("jump_native", "lsgame://jump?type=1&content={\"url\":\"http://game.example/rank.html\",\"title\":\"排行\"}");
        WebViewActivity page = open(WebViewActivity.class, nextStarted());
        assertEquals("排行", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        WebView pageView = (WebView) page.findViewById(R.id.web_view);
        assertEquals("http://game.example/rank.html", shadowOf(pageView).getLastLoadedUrl());
        // The page's video player goes full screen over the window; back brings the page again.
        View video = new View(page);
        // The empty lambda is the CustomViewCallback. The app shows the given view over the page
        // and hides the WebView until back is pressed.
        shadowOf(pageView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(video.isShown());
        assertEquals(View.GONE, pageView.getVisibility());
        page.onBackPressed();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, pageView.getVisibility());
        page.findViewById(R.id.web_back).performClick();
        assertTrue(page.isFinishing());
        ValueCallback<String> before = lastCallback();
        // Restarting MainActivity after the page closes is what sends back_game to the game page.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:back_game()", jsSince(before));

        // Type 2 on the navigation route opens the cash exchange screen, while an unknown type
        // such as 99 starts nothing.
        send("jump_native", "lsgame://navigation?type=2");
        assertEquals("com.eltavex.scratch.ui.CashExchangeActivity", nextStarted().getComponent().getClassName());
        send("jump_native", "lsgame://jump?type=99");
        assertNull("unknown route type", nextStarted());
    }

    @Test
    public void agreementQqServiceAndCloseWebview() throws Exception {
        startHome();
        // "1" opens the user agreement and "0" the privacy policy, both as WebViewActivity with
        // title and URL extras. The progress bar is visible while the page loads.
        send("openAgreement", "1");
        Intent agreement = nextStarted();
        assertEquals("用户协议", agreement.getStringExtra("title"));
        WebViewActivity page = open(WebViewActivity.class, agreement);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        assertEquals("http://game.example/user_agreement.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.web_progress).isShown());
        send("openAgreement", "0");
        assertEquals("http://game.example/privacy_policy.html", nextStarted().getStringExtra("url"));

        // Without QQ installed, the service link opens as a web address. Once QQ is installed, it
        // opens the mqqwpa chat with the given number as uin.
        send("qqservice", "800012345");
        assertEquals(Uri.parse("http://q.url.cn/CDjpFS?_type=wpa&qidian=true"), nextStarted().getData());
        installQq();
        send("qqservice", "800012345");
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=800012345"), nextStarted().getData());

        send("closeWebview", "");
        assertTrue(activity.isFinishing());
    }

    private void installQq() {
        // Registers both a package entry and a launcher activity, so the app finds QQ whether it
        // looks up the package or resolves its launch intent.
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName);
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = qq.packageName;
        launcher.activityInfo.name = qq.packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    @Test
    public void backAsksThePageAndASecondBackWithinTwoSecondsExits() throws Exception {
        startHome();
        // The first back only asks the page, through back_home, and leaves the activity open.
        activity.onBackPressed();
        assertEquals("javascript:back_home()", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
        lastCallback().onReceiveValue("1"); // the page is at its home: the app handles the back
        TestSupport.advance(100);
        // The toast asks for a second back. The next onBackPressed, inside the two seconds,
        // finishes the activity.
        assertEquals("再按一次离开", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerLoadsReloadsEachPollAndCloses() throws Exception {
        startHome();
        ViewGroup banner = activity.findViewById(R.id.banner_view);
        ViewGroup ads = banner.findViewById(com.eltavex.scratch.R.id.poll_ad_container);
        assertTrue(banner.isShown());
        View first = ads.getChildAt(0);
        assertNotNull(first);
        // After 30000 ms the banner must hold a new ad view, not the first one.
        TestSupport.advance(30000);
        assertNotSame(first, ads.getChildAt(0));
        banner.findViewById(com.eltavex.scratch.R.id.poll_ad_close).performClick();
        assertFalse(banner.isShown());
        // After the close, a further 31000 ms, longer than one poll, brings no ad back and leaves
        // the container empty.
        TestSupport.advance(31000);
        assertFalse(banner.isShown());
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void fileChooserAnswerComesBackAndTheUserIsInThePageCookies() throws Exception {
        startHome();
        Uri[][] picked = new Uri[1][];
        // Null FileChooserParams is passed, and the app must still start a chooser for a result
        // and report true.
        boolean shown = shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        assertTrue(shown);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/1");
        // The result goes through ShadowFileChooserParams.parseResult, so the callback receives
        // exactly the one picked Uri.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        String url = "http://game.example/home.html";
        // Starting a page load is what writes userid and login_token into the cookies for that
        // URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        String cookies = CookieManager.getInstance().getCookie(url);
        UserManager user = UserManager.getInstance();
        assertTrue(cookies, cookies.contains("userid=" + user.getUserId()) && cookies.contains("login_token=" + user.getLoginToken()));
    }
}
