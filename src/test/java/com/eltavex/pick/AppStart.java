/*
 * Launches the app under Robolectric against an AppServer started as a proxy and prints the text
 * of each screen it reaches. With app.start=scratch it opens the scratch SDK home through
 * ScratchSDK and taps the first card. It then scratches the card, claims the reward and returns to
 * the home. Otherwise it goes through MainActivity's splash and privacy dialog to the home and
 * prints the home's H5 page as plain text. It then follows every activity started from there. With
 * app.update set, the server offers that version and a matching APK archive is registered.
 */
package com.eltavex.pick;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.eltavex.base.manager.HostManager;
import com.eltavex.base.permissions.CLPermissionActivity;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.update.service.DownloadService;
import com.eltavex.scratch.ScratchSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): launches the app in Robolectric against the server
 * stand-in and prints what each screen shows. `-Dapp.start=scratch` opens the scratch SDK's home
 * the way a host app does, through ScratchSDK.loadScratchIndexActivity(). `-Dapp.update=N` has the
 * stand-in offer version N, and the update is taken through to the install screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.startAsProxy();
        String update = System.getProperty("app.update");
        if (update != null) {
            // For example, -Dapp.update=3 offers version code 3 named "3.0".
            server.offerUpdate(Integer.parseInt(update), update + ".0", false, false, "");
        }
        if ("scratch".equals(System.getProperty("app.start"))) {
            startScratch();
        } else {
            startApp();
        }
    }

    /** The SDK's home, then the first card scratched and its reward claimed, then the home again. */
    private void startScratch() throws Exception {
        ScratchSDK.getInstance().loadScratchIndexActivity();
        // The SDK only starts an intent; the activity it names is built here from that intent.
        ActivityController<? extends Activity> home = controller(shadowOf(app).getNextStartedActivity());
        RecyclerView cards = home.get().findViewById(com.eltavex.scratch.R.id.recycler_view);
        // The home is printed only once at least one card is laid out, or once waitFor gives up.
        TestSupport.waitFor(() -> cards.getChildCount() > 0);
        TestSupport.advance(500);
        System.out.println("[scratch home] " + TestSupport.screen(home.get()));
        // A dialog that may cover the home is dismissed before the card is tapped.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No cards means there is nothing to scratch, so the run ends here.
        if (cards.getChildCount() == 0) {
            return;
        }
        System.out.println("[scratch home] tapping the first card");
        cards.getChildAt(0).performClick();
        // Pausing the home now and resuming it after the card closes reproduces a card covering
        // the home, so the home goes through its resume path again.
        home.pause();
        Activity card = open(shadowOf(app).getNextStartedActivity());
        System.out.println("[card] " + TestSupport.screen(card));
        // The scratch surface is taken to be the first child of the scratch area.
        View area = ((ViewGroup) card.findViewById(com.eltavex.scratch.R.id.scratch_area)).getChildAt(0);
        System.out.println("[card] scratching it");
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The 100 moves visit the centre of each cell of a 10x10 grid: i=37 is column 7, row 3, at
        // (7.5/10 of the width, 3.5/10 of the height).
        for (int i = 0; i < 100; i++) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    (i % 10 + 0.5f) * area.getWidth() / 10, (i / 10 + 0.5f) * area.getHeight() / 10, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        View submit = card.findViewById(com.eltavex.scratch.R.id.settlement_submit);
        // The settlement button shows only once the scratch has been taken far enough.
        TestSupport.waitFor(submit::isShown);
        System.out.println("[card] " + TestSupport.screen(card));
        System.out.println("[card] tapping " + ((TextView) submit).getText());
        submit.performClick();
        TestSupport.advance(1000);
        System.out.println("[card] " + TestSupport.screen(card));
        card.finish();
        home.resume();
        // Lets the home's refresh after resume run before it is printed.
        TestSupport.advance(1000);
        System.out.println("[scratch home] " + TestSupport.screen(home.get()));
    }

    private void startApp() throws Exception {
        // Sets up the device state before MainActivity exists, since launching it may use that
        // state.
        actAsTheDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(500);
        System.out.println("[splash] " + TestSupport.screen(activity));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("[splash] agreeing to the privacy dialog");
            // The privacy dialog's submit button is the agree action.
            ShadowDialog.getLatestDialog().findViewById(com.eltavex.base.R.id.btn_submit).performClick();
        }
        TestSupport.advance(3000);
        // The home is printed only after the splash fragment is no longer shown.
        TestSupport.waitFor(() -> !activity.findViewById(com.eltavex.base.R.id.fm_splash).isShown());
        TestSupport.advance(2000);
        System.out.println("[home] " + TestSupport.screen(activity));
        String url = HostManager.getInstance().getHomeUrl();
        // Proxy.NO_PROXY makes this request go directly to the home URL instead of through any
        // proxy setting.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        // The "\\A" delimiter reads the whole stream as one token; an empty page gives "".
        try (InputStream in = page.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String html = scanner.hasNext() ? scanner.next() : "";
            // (?s) applies to both alternatives, so script and style blocks are dropped across
            // lines before the tags are removed and the whitespace is collapsed.
            System.out.println("[home] H5 page " + url + ": " + html.replaceAll("(?s)<script.*?</script>|<style.*?</style>", " ")
                    .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        Intent next;
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The loop drains every started intent and waits again after each, ending when no further
        // intent has been started by the time waitFor returns.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (CLPermissionActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                System.out.println("[permission] granting " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The permission screen is answered with request code 1, after storage has been
                // granted to the application.
                open(next).onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            } else if (Intent.ACTION_VIEW.equals(next.getAction())) {
                // An ACTION_VIEW intent is the install step; its data URI and type are printed and
                // it is not opened.
                System.out.println("[install] " + next.getData() + " " + next.getType());
            } else if (next.getComponent() != null) {
                Activity opened = open(next);
                System.out.println("[then] " + TestSupport.screen(opened));
                View button = opened.findViewById(com.eltavex.base.R.id.btn_next);
                // btn_next is tapped only when shown, and the tap may start the next intent in the
                // loop.
                if (button != null && button.isShown()) {
                    System.out.println("[then] tapping " + ((TextView) button).getText());
                    button.performClick();
                }
            }
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
    }

    /** What Android gives the app on a device: a running task, storage, the service binding and the APK parser. */
    private void actAsTheDevice() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // Registers a running task whose base activity is MainActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        java.nio.file.Path sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // One temporary directory serves as both external storage and the public storage root, so
        // Downloads lies inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Binding to DownloadService returns the binder of the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        Signature signature = new Signature("3082019ea0030201020204");
        // The installed package and the update archive get the same signature object.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        String update = System.getProperty("app.update");
        if (update != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = app.getPackageName();
            info.versionName = update + ".0";
            info.versionCode = Integer.parseInt(update);
            info.signatures = new Signature[]{signature};
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wangzhuan.apk");
            // Parsing that Downloads path yields version N with the matching signature.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        }
    }

    private Activity open(Intent intent) throws Exception {
        return controller(intent).get();
    }

    private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        TestSupport.advance(1000);
        return controller;
    }
}
