/*
 * Drives MainActivity's first launches under Robolectric against a local AppServer set as the
 * app's proxy: the privacy dialog, the login it sets off, the 3 s splash and the activation log.
 * Each test starts a new server in setUp and stops it and clears the proxy in tearDown, so each
 * sees only its own calls. The helpers read the showing dialog, the splash's visibility, the home
 * WebView's last URL and the number of activation calls. Tests wait through TestSupport because
 * the login runs on background threads while the main looper only moves when run.
 */
package com.eltavex.pick.start;

import android.app.Dialog;
import android.view.View;

import com.eltavex.base.R;
import com.eltavex.base.manager.HostManager;
import com.eltavex.pick.TestSupport;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.user.account.UserManager;
import com.eltavex.scratch.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AppServer server;

    @Before
    public void setUp() {
        // A new server per test keeps the counts in activations and the login waits limited to
        // this test's requests.
        server = AppServer.startAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
        // The proxy is cleared as well as the server stopped, so the next setUp installs its own.
        AppServer.clearProxy();
    }

    private static Dialog dialog() {
        // Only a dialog that is still showing counts, so a dismissed one reads as null and tests
        // can assert null to mean nothing is on screen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static boolean splashShown(MainActivity a) {
        return a.findViewById(R.id.fm_splash).isShown();
    }

    private static String homeUrl(MainActivity a) {
        // The URL Robolectric's WebView shadow recorded as last loaded; finishSplash compares it
        // with HostManager's home URL.
        return shadowOf((android.webkit.WebView) a.findViewById(R.id.webview_detail)).getLastLoadedUrl();
    }

    /** Ends the splash: 3 s on the looper clock, then waits until it is gone. */
    private static void finishSplash(MainActivity a) {
        // The splash's delay runs on the looper clock, so it is advanced here with real time for
        // background work between steps; waitFor then covers work still in flight.
        TestSupport.advance(3000);
        assertTrue("splash still shown", TestSupport.waitFor(() -> !splashShown(a)));
        assertTrue(a.findViewById(R.id.fm_main).isShown());
        assertEquals(HostManager.getInstance().getHomeUrl(), homeUrl(a));
    }

    private int activations() {
        int n = 0;
        // Counts the log calls whose actionType is 10009; the tests expect exactly one, even over
        // a first and second run.
        for (AppServer.Call c : server.calls("/ggklogs.json")) {
            n += "10009".equals(c.param("actionType")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void launchAgreesLogsInAndShowsHome() {
        // UserManager outlives the Application between the tests of this class
        UserManager.getInstance().setUserId("");
        // Both cleared so the token wait below cannot be met by a token left from an earlier test.
        UserManager.getInstance().setLoginToken("");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(100);
        Dialog privacy = dialog();
        assertNotNull("privacy dialog", privacy);
        privacy.findViewById(R.id.btn_submit).performClick();
        assertTrue(SpUtils.getInstance().getBoolean("agree_privacy_service", false));

        // Login runs off the main thread after the agreement; a non-empty token is the sign it
        // finished.
        assertTrue(TestSupport.waitFor(() -> !UserManager.getInstance().getLoginToken().isEmpty()));
        AppServer.Call login = server.lastCall("/mini_game/login");
        assertEquals("com.eltavex.pick", login.param("package_name"));
        // The stored id must be the first one the server handed out.
        assertEquals(server.userIds().get(0), UserManager.getInstance().getUserId());
        // Login may finish early, yet the splash must stay until finishSplash advances the clock
        // by 3 s.
        assertTrue("splash ended before 3 s", splashShown(activity));
        finishSplash(activity);
        assertEquals(1, activations());
    }

    @Test
    public void aSavedLoginStillCountsAfterARestart() {
        UserManager.getInstance().setUserId("7");
        UserManager.getInstance().setLoginToken("token");
        // Dropping the singleton makes getInstance build a new one, so the assertion checks a
        // fresh instance rather than the one the setters were called on.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void privacyRefusedClosesTheAppAndTheNextLaunchAsksAgain() {
        // on screen, the splash ad still loading (the looper has not run yet)
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // The activity is driven step by step instead of with setup(), so the dialog is checked
        // before the looper has run.
        Dialog privacy = dialog();
        // Back must not dismiss the dialog and a touch outside must not cancel it, leaving the two
        // buttons as the only ways out.
        privacy.onBackPressed();
        assertTrue("back dismissed the privacy dialog", privacy.isShowing());
        assertFalse(shadowOf(privacy).isCancelableOnTouchOutside());
        privacy.findViewById(R.id.btn_cancel).performClick();
        // Refusing finishes the activity at once; the advance lets posted work run before the
        // controller destroys it.
        assertTrue(run.get().isFinishing());
        TestSupport.advance(100);
        run.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.advance(100);
        assertNotNull("no privacy dialog after a refusal", dialog());
        // A new launch must show a new dialog, not the old instance, so the refusal left no
        // agreement behind.
        assertNotSame(privacy, dialog());
        // both runs still log in; waiting for them keeps their requests out of the next test
        assertTrue(TestSupport.waitFor(() -> server.calls("/mini_game/login").size() == 2));
    }

    @Test
    public void failedLoginStillEndsTheSplash() {
        // With the server stopped before launch the login fails, and finishSplash proves the
        // splash still ends and the home URL still loads.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(100);
        dialog().findViewById(R.id.btn_submit).performClick();
        finishSplash(activity);
    }

    @Test
    public void secondRunHasNoDialogAndReportsNoActivation() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.advance(100);
        dialog().findViewById(R.id.btn_submit).performClick();
        finishSplash(first.get());
        // The first activity is finished and destroyed before the second launch, as when the app
        // is closed and reopened.
        first.get().finish();
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(100);
        // The agreement saved by the first run keeps the dialog from showing again.
        assertNull("privacy dialog on the second run", dialog());
        // the policy text opens the read-only dialog, which holds the splash until confirmed
        second.findViewById(R.id.privacy_tv).performClick();
        Dialog policy = dialog();
        // This dialog has no cancel button, only submit.
        assertEquals(View.GONE, policy.findViewById(R.id.btn_cancel).getVisibility());
        TestSupport.advance(3000);
        // Waiting for the second login shows the splash is not held up by it.
        assertTrue(TestSupport.waitFor(() -> server.calls("/mini_game/login").size() == 2));
        TestSupport.advance(1000);
        // Past 4 s on the looper clock the splash is still up because the policy dialog is open.
        assertTrue("splash ended under the policy dialog", splashShown(second));
        policy.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestSupport.waitFor(() -> !splashShown(second)));
        // One activation over both runs means the second run sent none.
        assertEquals(1, activations());
    }
}
