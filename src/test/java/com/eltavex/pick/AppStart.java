package com.eltavex.pick;

import android.app.Activity;
import android.content.Intent;

import com.eltavex.base.manager.HostManager;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.scratch.ScratchSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): launches the app in Robolectric against the server
 * stand-in and prints what each screen shows. `-Dapp.start=scratch` opens the scratch SDK's home
 * the way a host app does, through ScratchSDK.loadScratchIndexActivity().
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.startAsProxy();
        if ("scratch".equals(System.getProperty("app.start"))) {
            startScratch();
        } else {
            startApp();
        }
    }

    private void startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(500);
        System.out.println("[splash] " + TestSupport.screen(activity));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("[splash] agreeing to the privacy dialog");
            ShadowDialog.getLatestDialog().findViewById(com.eltavex.base.R.id.btn_submit).performClick();
        }
        TestSupport.advance(3000);
        TestSupport.waitFor(() -> !activity.findViewById(com.eltavex.base.R.id.fm_splash).isShown());
        TestSupport.advance(6000);
        System.out.println("[home] " + TestSupport.screen(activity));
        String url = HostManager.getInstance().getHomeUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try (InputStream in = page.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String html = scanner.hasNext() ? scanner.next() : "";
            System.out.println("[home] H5 page " + url + ": " + html.replaceAll("(?s)<script.*?</script>|<style.*?</style>", " ")
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestSupport.advance(1000);
            System.out.println("[then] " + TestSupport.screen(opened));
        }
    }

    private void startScratch() throws Exception {
        ScratchSDK.getInstance().loadScratchIndexActivity();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestSupport.advance(500);
        TestSupport.waitFor(() -> TestSupport.visibleTexts(activity.getWindow().getDecorView()).size() > 3);
        TestSupport.advance(500);
        System.out.println("[scratch home] " + TestSupport.screen(activity));
    }
}
