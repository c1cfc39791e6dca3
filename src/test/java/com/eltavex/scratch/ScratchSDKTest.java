package com.eltavex.scratch;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.ad.loader.AdManager;
import com.eltavex.scratch.ad.loader.RewardVideoManager;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.ui.CashExchangeActivity;
import com.eltavex.scratch.ui.RewardVideoActivity;
import com.eltavex.scratch.ui.ScratchIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a host app calls: ScratchSDK's public calls and SchemeRouter.route. */
@RunWith(RobolectricTestRunner.class)
public class ScratchSDKTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startScratchServer();
        // Turns off the popup so that no dialog gets in the way of the views under test.
        server.setPopup(false);
    }

    @After
    public void tearDown() {
        server.stop();
        AppServer.clearProxy();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startCallsOpenTheHomeOrHandItToTheHost() {
        ScratchSDK sdk = ScratchSDK.getInstance();
        sdk.loadScratchIndexActivity();
        assertEquals(ScratchIndexActivity.class.getName(), next().getComponent().getClassName());

        // A bare AppCompatActivity serves as the host. The fragment goes into
        // android.R.id.content, and commitNow attaches it synchronously so that its views can be
        // looked up at once.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        Fragment fragment = sdk.getScratchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView cards = host.findViewById(R.id.recycler_view);
        assertTrue(TestSupport.waitFor(() -> cards.getChildCount() == 3));
        // When embedded rather than in the SDK's own activity, the back button is not shown.
        assertFalse(host.findViewById(R.id.ctv_back).isShown());
        // initSDK's default parameters go with every call; setUserid adds the signed-in user.
        AppServer.Call first = server.lastCall("/api/card/index");
        assertEquals("YOUR_ACCESS_KEY", first.param("access_key"));
        assertNotNull(first.param("imeil"));
        // Takes the first user id the server knows and makes it the signed-in user.
        String userid = server.userIds().get(0);
        sdk.setUserid(userid);
        // Pausing and resuming the host reloads the index, which is the second call, and that call
        // now carries the user id.
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> server.calls("/api/card/index").size() == 2));
        assertEquals(userid, server.lastCall("/api/card/index").param("userid"));
        // Started again in a new process, the SDK sends the user it stored.
        ReflectionHelpers.setStaticField(ScratchSDK.class, "mInstance", null);
        ScratchSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), "app", "YOUR_ACCESS_KEY", "YOUR_AD_APP_ID");
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> server.calls("/api/card/index").size() == 3));
        assertEquals(userid, server.lastCall("/api/card/index").param("userid"));
        // Clears the user again so that it does not follow into other tests.
        ScratchSDK.getInstance().setUserid(null);

        AdManager.getInstance().loadBannerAd("YOUR_BANNER_AD_CODE_ID", 300, 50, null);
        assertTrue(TestSupport.waitFor(() -> AdManager.getInstance().getBannerAd() != null));
        // destory releases the loaded banner ad, so getBannerAd returns null afterwards.
        ScratchSDK.getInstance().destory();
        assertNull(AdManager.getInstance().getBannerAd());
    }

    @Test
    public void aRewardVideoReportsItsShowAndClickAndHandsOnItsAdCode() throws Exception {
        List<String> codes = new ArrayList<>();
        // The observable emits the ad code once the video has been handled, and the subscriber
        // collects it.
        RewardVideoManager.getInstance().startRewardVideo("1", "4", "YOUR_VIDEO_AD_CODE_ID", "刮刮乐", "1", "scratch", "1")
                .subscribe(codes::add);
        // The reward video activity comes from the queued intent. Building it plays the ad, which
        // leads to the emitted code and both reports.
        Robolectric.buildActivity(RewardVideoActivity.class, next()).setup();
        assertTrue(TestSupport.waitFor(() -> !codes.isEmpty() && server.lastCall("/api/ad/report_simulation_click") != null
                && server.lastCall("/ggkupadlogs.json") != null));
        assertEquals("[YOUR_VIDEO_AD_CODE_ID]", codes.toString());
        AppServer.Call click = server.lastCall("/api/ad/report_simulation_click");
        assertEquals("YOUR_VIDEO_AD_CODE_ID", click.param("ad_id"));
        assertEquals("scratch", click.param("position"));
        // The log upload's data parameter is URL-encoded JSON, decoded here with UTF-8 and
        // compared in full, field order included.
        assertEquals("{\"ad_source\":\"1\",\"ad_type\":\"4\",\"ad_code\":\"YOUR_VIDEO_AD_CODE_ID\",\"ad_position\":\"scratch\",\"access_key\":\"YOUR_ACCESS_KEY\"}",
                URLDecoder.decode(server.lastCall("/ggkupadlogs.json").param("data"), "UTF-8"));
    }

    @Test
    public void routeOpensTheTypesScreenOrElseTheHomeForWalkUrls() {
        SchemeRouter.route("walk://jump?type=2&needlogin=1");
        Intent jump = next();
        assertEquals(CashExchangeActivity.class.getName(), jump.getComponent().getClassName());
        // The query's type and needlogin go into extras, and the whole URI is passed on as uri_cl.
        assertEquals("2", jump.getStringExtra("type"));
        assertEquals("1", jump.getStringExtra("needlogin"));
        assertEquals("walk://jump?type=2&needlogin=1", jump.getStringExtra("uri_cl"));

        SchemeRouter.route("walk://jump?type=7");
        // A jump of type 7 is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((next().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A navigation URI opens the home and passes the tab named in its JSON content.
        SchemeRouter.route("walk://navigation?type=7&content={\"tab\":\"card\"}");
        Intent navigation = next();
        assertEquals(ScratchIndexActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("navigation", navigation.getStringExtra("intent"));
        assertEquals("card", navigation.getStringExtra("tab"));

        SchemeRouter.route("walk://jump?needlogin=1");
        SchemeRouter.route("http://server.example/?type=2");
        SchemeRouter.route("");
        // The three routes above have no type, a non-walk scheme, and an empty string. A null from
        // next() shows that none of them started anything, since every earlier intent was already
        // taken.
        assertNull(next());
    }
}
