/*
 * Exercises the app's version update under Robolectric: UpdateApi asks the local AppServer for a
 * newer version, ApkUpdater either caches the answer or opens VersionUpdateActivity when
 * MainActivity is the task's base, CLPermissionActivity asks for storage, DownloadService writes
 * the APK into Downloads, and an ACTION_VIEW intent through the app's FileProvider installs it.
 * setUp fixes one external-storage directory for the class, deletes an earlier APK, signs the
 * installed package with APP_SIG and binds DownloadService to an instance the test holds. Tests
 * can hold AsyncTask downloads to inspect the screen mid-download, then read back activity starts,
 * notifications, toasts and the version_log statuses the server received.
 */
package com.eltavex.pick.update;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.eltavex.base.R;
import com.google.gson.Gson;
import com.eltavex.base.common.UrlRouter;
import com.eltavex.base.permissions.CLPermissionActivity;
import com.eltavex.pick.TestSupport;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.update.apk.ApkUpdater;
import com.eltavex.pick.update.bean.UpdataApkInfo;
import com.eltavex.pick.update.model.UpdateApi;
import com.eltavex.pick.update.service.CustomPushReceiver;
import com.eltavex.pick.update.service.DownloadService;
import com.eltavex.pick.update.ui.VersionUpdateActivity;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.scratch.ui.CashExchangeActivity;
import com.eltavex.scratch.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version update: check, update screen, storage permission, download from the stand-in's APK
 * host and the install intent. Robolectric parses no APK: each test gives the downloaded file's
 * PackageInfo and the app's own signature, as Android's package parser would.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * APP_SIG is given to the installed app in setUp, so only a file parsed with APP_SIG passes
     * the signature check and one with OTHER_SIG fails it.
     */
    private static final Signature APP_SIG = new Signature("3082019ea0030201020204");
    private static final Signature OTHER_SIG = new Signature("3082019ea0030201020299");
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** External storage, the same for every test: FileProvider keeps the roots it first found. */
    private static Path sdcard;

    private AppServer server;
    private Application app;
    private File apk;
    private DownloadService service;
    /**
     * Downloads captured by overriding the AsyncTask executor; a test runs one itself later, so it
     * can inspect the screen before the download starts.
     */
    private final List<Runnable> heldDownloads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the first test creates the directory; later tests reuse the same path.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wangzhuan.apk");
        // Deleting the file first keeps an APK from an earlier test from counting as already
        // downloaded.
        apk.delete();
        server = TestSupport.startScratchServer();
        app = RuntimeEnvironment.getApplication();
        // The signature the downloaded file's signature is compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_SIG};
        service = Robolectric.buildService(DownloadService.class).create().get();
        // bindService to DownloadService yields this instance's binder, so the app and the test
        // share one service whose foreground state can be checked.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
        AppServer.clearProxy();
    }

    /** MainActivity is the base of the app's task, as after a launch. */
    private void mainActivityUp() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // Tests that expect the update screen call this first; without it checkUpdate only leaves
        // the answer in the cache, as the second test checks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** What the package parser would read from the file in Downloads. */
    private void fileParsesAs(String versionName, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{signature};
        // Keyed by apk's exact path, so it applies only to the file in Downloads; the package name
        // is the app's, so only version and signature vary between tests.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    /** UpdateApi.requestUpdate's answer: the UpdataApkInfo, or the failure message. */
    private Object check() {
        // A one-element array lets the anonymous callback store the answer; waitFor turns the
        // async request into a return value, an UpdataApkInfo on success or the message String on
        // failure.
        Object[] answer = new Object[1];
        UpdateApi.requestUpdate(1, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String message) {
                answer[0] = message;
            }
        });
        assertTrue(TestSupport.waitFor(() -> answer[0] != null));
        return answer[0];
    }

    private Intent started(String name) {
        return started(name, true);
    }

    /** An activity start whose component class or action is the given name, skipping others; waits for it when asked. */
    private Intent started(String name, boolean wait) {
        Intent[] found = new Intent[1];
        BooleanSupplier seen = () -> {
            // Drains the started-activity queue up to the first match: starts that do not match
            // are consumed and lost, while those after the match stay queued. With wait false only
            // what is already queued is checked, which lets a test assert that nothing was
            // started.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // The action matches ACTION_VIEW installs; the component class name matches
                // explicit starts.
                if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        };
        if (wait) {
            TestSupport.waitFor(seen);
        } else {
            seen.getAsBoolean();
        }
        return found[0];
    }

    private ActivityController<VersionUpdateActivity> updateScreen() {
        Intent intent = started(VersionUpdateActivity.class.getName());
        assertNotNull("update screen", intent);
        // The screen is built from the very intent the app started, so it gets the app's extras.
        ActivityController<VersionUpdateActivity> c = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup();
        // A condition that is already true just idles the main looper once.
        TestSupport.waitFor(() -> true);
        return c;
    }

    /** The system's answer to CLPermissionActivity's request for storage. */
    private void answerPermission(boolean granted) {
        Intent intent = started(CLPermissionActivity.class.getName());
        assertNotNull("permission screen", intent);
        CLPermissionActivity asking = Robolectric.buildActivity(CLPermissionActivity.class, intent).setup().get();
        // Storage must be the only permission requested.
        assertArrayEquals(new String[]{STORAGE}, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            // For a refusal the shadow also reports that a rationale should be shown, as after an
            // ordinary denial.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        }
        // Request code 42 is passed as given; the activity must finish on either answer.
        asking.onRequestPermissionsResult(42, new String[]{STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(asking.isFinishing());
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Hidden views read as "(hidden)" so an assertion can tell an invisible label from an
        // empty one.
        return v.isShown() ? ((TextView) v).getText().toString() : "(hidden)";
    }

    /** The version_log statuses received, sorted (each is sent on its own thread). */
    private List<String> statuses() {
        List<String> out = new ArrayList<>();
        for (AppServer.Call c : server.calls("/statistics_log/version_log")) {
            out.add(c.param("status"));
        }
        // Sorting makes the list comparable with Arrays.asList in ascending order.
        Collections.sort(out);
        return out;
    }

    private int apkDownloads() {
        int n = 0;
        for (AppServer.Call c : server.calls()) {
            // Only GETs to the APK host count, so installing a file already on disk yields zero.
            n += AppServer.APK_HOST.equals(c.host) && "GET".equals(c.method) ? 1 : 0;
        }
        return n;
    }

    private void assertInstallIntent(Intent install) {
        assertNotNull("install intent", install);
        // The install must use a content URI under the app's FileProvider authority, with read
        // permission granted to the installer.
        assertEquals("content://com.eltavex.pick.apkprovider/apk_download/wangzhuan.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void afterTheSplashANewerVersionIsShownDownloadedAndInstalled() throws Exception {
        // Installed as version 2 after version 1: the splash reports the upgrade ("4") once.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // With the saved previous code 1 and the installed code 2, the launch sees an upgrade.
        SpUtils.getInstance().putInt("pre_ver_code", 1);
        // Version 3 with both flags false; the forced and wifi tests below set them to true.
        server.offerUpdate(3, "3.0", false, false, "修复了一些问题");
        mainActivityUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(100);
        // Agreeing to privacy starts the login and the version check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        TestSupport.advance(3000);
        assertTrue(TestSupport.waitFor(() -> !main.findViewById(R.id.fm_splash).isShown()));
        // The check sends the installed code, 2, not the saved previous one.
        assertEquals("2", server.lastCall("/mini_game/version_compare").param("version_code"));

        ActivityController<VersionUpdateActivity> controller = updateScreen();
        VersionUpdateActivity screen = controller.get();
        assertEquals("版本更新：V3.0", text(screen, R.id.build_title));
        assertEquals("修复了一些问题", text(screen, R.id.tv_tips_content));
        // Before any download the progress line shows 0 of the APK's size.
        assertEquals("0MB/0.06MB", ((TextView) screen.findViewById(R.id.tv_download_progress)).getText().toString());
        // A non-forced update shows both ways to leave.
        assertTrue(screen.findViewById(R.id.btn_cancel).isShown() && screen.findViewById(R.id.btn_close).isShown());

        fileParsesAs("3.0", 3, APP_SIG);
        // From here AsyncTask work is captured instead of run, so the download waits for the test
        // to release it.
        ShadowPausedAsyncTask.overrideExecutor(heldDownloads::add);
        assertEquals("立即更新", text(screen, R.id.btn_next));
        screen.findViewById(R.id.btn_next).performClick();
        // Paused while the permission screen is on top and resumed after the grant, so the screen
        // redraws with the download state.
        controller.pause();
        answerPermission(true);
        // The download is queued only after the grant.
        assertTrue(TestSupport.waitFor(() -> !heldDownloads.isEmpty()));
        controller.resume();
        assertEquals("下载中...", text(screen, R.id.tv_download_tips));
        assertEquals("后台下载", text(screen, R.id.btn_next));

        // Run on its own thread so waitFor can keep the main looper going during the download.
        new Thread(heldDownloads.remove(0)).start();
        assertInstallIntent(started(Intent.ACTION_VIEW));
        // The file on disk must match byte for byte what the server served.
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
        assertNotNull(server.lastCall("/app-3.apk"));
        // Installing a non-forced update closes the screen.
        assertTrue(screen.isFinishing());
        // The download's notification, posted with id 1, shows the completed title.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        // Statuses come from separate threads; waitFor's result is not asserted, and the equality
        // below fails if one is missing.
        TestSupport.waitFor(() -> statuses().size() == 3);
        assertEquals(Arrays.asList("2", "3", "4"), statuses());
    }

    @Test
    public void anOlderOrEqualVersionShowsNothingAndANewerOneWaitsInTheCacheWhileMainIsNotUp() {
        server.offerUpdate(1, "1.0", false, false, "");
        // An offer no higher than the installed version comes back as the failure message.
        assertEquals("当前已是最新版本", check());
        server.offerUpdate(2, "2.0", false, false, "");
        UpdataApkInfo info = (UpdataApkInfo) check();
        ApkUpdater.getInstance().checkUpdate(info, false);
        // Without MainActivity as the task's base, the answer goes to a cache file named by the
        // hash code of the key string and no screen starts.
        assertTrue(new File(app.getCacheDir(), String.valueOf("updata_apk_info".hashCode())).isFile());
        assertNull(started(VersionUpdateActivity.class.getName()));
    }

    @Test
    public void theAutomaticCheckReachesTheServerWhileTheMainThreadIsBusy() throws Exception {
        // A null callback and no looper idling: the request must go out from a background thread
        // on its own.
        UpdateApi.requestUpdate(1, null);
        // The main looper is not run here, as while the main thread draws.
        for (int i = 0; i < 250 && server.calls("/mini_game/version_compare").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Polls real time for up to 5 s (250 × 20 ms) and expects exactly one request.
        assertEquals(1, server.calls("/mini_game/version_compare").size());
    }

    @Test
    public void anInstalledTargetOpensFromTheButtonWithoutADownloadUrl() {
        ComponentName target = new ComponentName("com.example.target", "com.example.target.Main");
        // Registers a launcher activity so a launch intent resolves for the target package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, launcher);
        // No download URL, only a target package that is already installed.
        UpdataApkInfo info = new Gson().fromJson("{\"version\":\"2.0\",\"to_package_name\":\"com.example.target\"}", UpdataApkInfo.class);
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class,
                new Intent(app, VersionUpdateActivity.class).putExtra("updata_info", info)).setup().get();
        // With wait false, the start must already be queued right after setup.
        assertNotNull("opened on the first show", started(target.getClassName(), false));

        screen.findViewById(R.id.btn_next).performClick();
        // The button opens the target again rather than starting a download.
        assertNotNull("opened by the button", started(target.getClassName(), false));
    }

    @Test
    public void aForcedUpdateCannotBeLeftAndInstallsWhenDone() throws Exception {
        // A forced update, no wifi download.
        server.offerUpdate(2, "2.0", true, false, "");
        mainActivityUp();
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        VersionUpdateActivity screen = updateScreen().get();
        // With empty tips the screen shows a default text.
        assertEquals("发现新版本，更新后体验更多新功能", text(screen, R.id.tv_tips_content));
        // Forced: neither cancel nor close is shown, and back leaves the screen open.
        assertFalse(screen.findViewById(R.id.btn_cancel).isShown() || screen.findViewById(R.id.btn_close).isShown());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        fileParsesAs("2.0", 2, APP_SIG);
        // Granting up front skips the permission screen.
        shadowOf(app).grantPermissions(STORAGE);
        screen.findViewById(R.id.btn_next).performClick();
        // After the download the button changes to install and the forced screen stays open.
        assertTrue(TestSupport.waitFor(() -> "立即安装".equals(text(screen, R.id.btn_next))));
        assertInstallIntent(started(Intent.ACTION_VIEW));
        assertFalse(screen.isFinishing());
        // Exactly 2 and 3 here, without the 4 of the first test, where an upgrade was set up.
        assertTrue(TestSupport.waitFor(() -> statuses().equals(Arrays.asList("2", "3"))));

        // The finished download's notification installs when tapped, and so does the button.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's PendingIntent must start the same install intent.
        done.contentIntent.send();
        assertInstallIntent(started(Intent.ACTION_VIEW));
        screen.findViewById(R.id.btn_next).performClick();
        assertInstallIntent(started(Intent.ACTION_VIEW));
    }

    @Test
    public void aNoticesJumpUrlOpensItsRouteWhileTheAppRunsElseAfterTheRelaunchedSplash() {
        // While MainActivity is not the task's base, the receiver relaunches it with the URL in
        // the jump_url extra.
        Intent notice = new Intent("com.pickdiff.action.notice.main").putExtra("jump_url", "lsgame://jump?type=2");
        new CustomPushReceiver().onReceive(app, notice);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("lsgame://jump?type=2", relaunch.getStringExtra("jump_url"));
        // The router keeps the Application of the sandbox's first test; each test has its own.
        ReflectionHelpers.setStaticField(UrlRouter.class, "context", app);
        // Agreement saved beforehand, so the relaunch skips the privacy dialog.
        SpUtils.getInstance().putBoolean("agree_privacy_service", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        TestSupport.advance(100);
        // The route must wait until the splash ends.
        assertNull("route opened during the splash", started(CashExchangeActivity.class.getName(), false));
        TestSupport.advance(3000);
        assertTrue(TestSupport.waitFor(() -> !main.findViewById(R.id.fm_splash).isShown()));
        assertNotNull(started(CashExchangeActivity.class.getName()));

        // Once MainActivity is the task's base, the same notice opens the route directly, with no
        // relaunch.
        mainActivityUp();
        new CustomPushReceiver().onReceive(app, notice);
        assertEquals("com.eltavex.scratch.ui.CashExchangeActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionStartsNoDownloadAndOffersToAskAgain() {
        server.offerUpdate(2, "2.0", true, false, "");
        mainActivityUp();
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        ActivityController<VersionUpdateActivity> controller = updateScreen();
        VersionUpdateActivity screen = controller.get();
        screen.findViewById(R.id.btn_next).performClick();
        controller.pause();
        answerPermission(false);
        // The refusal is reported with status 5; the wait ends once it arrives.
        assertTrue(TestSupport.waitFor(() -> statuses().contains("5")));
        controller.resume();
        // A refusal gives a toast, sends no request to the APK host, leaves no file, restores the
        // button text and hides the download tips.
        assertEquals("应用没有写入SD卡权限，请至设置中开启", ShadowToast.getTextOfLatestToast());
        assertEquals(0, apkDownloads());
        assertFalse(apk.exists());
        assertEquals("立即更新", text(screen, R.id.btn_next));
        assertEquals("(hidden)", text(screen, R.id.tv_download_tips));
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsRefused() {
        server.offerUpdate(2, "2.0", true, false, "");
        mainActivityUp();
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        VersionUpdateActivity screen = updateScreen().get();
        screen.findViewById(R.id.btn_next).performClick();
        // While the permission is pending the button is hidden.
        assertEquals("(hidden)", text(screen, R.id.btn_next));
        CLPermissionActivity asking = Robolectric.buildActivity(CLPermissionActivity.class, started(CLPermissionActivity.class.getName())).setup().get();
        // Empty arrays, as from an interrupted request, must still finish the activity and count
        // as a refusal.
        asking.onRequestPermissionsResult(42, new String[0], new int[0]);
        assertTrue(asking.isFinishing());
        assertTrue(TestSupport.waitFor(() -> "立即更新".equals(text(screen, R.id.btn_next))));
        assertEquals("应用没有写入SD卡权限，请至设置中开启", ShadowToast.getTextOfLatestToast());
        assertEquals(0, apkDownloads());
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesTheFile() {
        server.offerUpdate(2, "2.0", false, false, "");
        mainActivityUp();
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        VersionUpdateActivity screen = updateScreen().get();
        fileParsesAs("2.0", 2, APP_SIG);
        shadowOf(app).grantPermissions(STORAGE);
        // The download is held so cancel comes before it runs.
        ShadowPausedAsyncTask.overrideExecutor(heldDownloads::add);
        screen.findViewById(R.id.btn_next).performClick();
        assertTrue(TestSupport.waitFor(() -> !heldDownloads.isEmpty()));
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        // Released after cancel: the service must leave the foreground, delete the file and start
        // no install.
        new Thread(heldDownloads.remove(0)).start();
        assertTrue(TestSupport.waitFor(() -> shadowOf(service).isForegroundStopped()));
        assertFalse(apk.exists());
        assertNull(started(Intent.ACTION_VIEW, false));
    }

    @Test
    public void onlyAFileOfTheOfferedVersionAndTheAppsSignatureIsInstalled() throws Exception {
        server.offerUpdate(2, "2.0", false, false, "");
        mainActivityUp();
        shadowOf(app).grantPermissions(STORAGE);
        // A file of another version is deleted and the update downloads.
        Files.write(apk.toPath(), server.apkBytes());
        // Same code as offered but version name 1.5 instead of 2.0, so the file is deleted and a
        // download is needed.
        fileParsesAs("1.5", 2, APP_SIG);
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        ActivityController<VersionUpdateActivity> controller = updateScreen();
        VersionUpdateActivity screen = controller.get();
        assertFalse(apk.exists());
        assertEquals("立即更新", text(screen, R.id.btn_next));
        // The offered version, signed as the app: installed without a download.
        Files.write(apk.toPath(), server.apkBytes());
        fileParsesAs("2.0", 2, APP_SIG);
        // Pause and resume make the screen check the file again.
        controller.pause().resume();
        assertEquals("免下载安装", text(screen, R.id.btn_next));
        // A ready file turns the button into install-without-download and hides close.
        assertFalse(screen.findViewById(R.id.btn_close).isShown());
        screen.findViewById(R.id.btn_next).performClick();
        assertInstallIntent(started(Intent.ACTION_VIEW));
        // No GET reached the APK host.
        assertEquals(0, apkDownloads());
        // Signed by another key: not ready, and once downloaded it is deleted, not installed.
        fileParsesAs("2.0", 2, OTHER_SIG);
        controller.pause().resume();
        assertFalse(apk.exists());
        assertEquals("立即更新", text(screen, R.id.btn_next));
        screen.findViewById(R.id.btn_next).performClick();
        // The downloaded file fails the same check: a toast, the file removed and no install.
        assertTrue(TestSupport.waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(apkDownloads() > 0);
        assertFalse(apk.exists());
        assertNull(started(Intent.ACTION_VIEW, false));
    }

    @Test
    public void onWifiTheUpdateDownloadsByItselfAndShowsWhenDone() throws Exception {
        // Version 2, not forced, with the wifi download flag set.
        server.offerUpdate(2, "2.0", false, true, "");
        mainActivityUp();
        shadowOf(app).grantPermissions(STORAGE);
        // An active, connected wifi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        fileParsesAs("2.0", 2, APP_SIG);
        ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) check(), false);
        // On wifi checkUpdate starts DownloadService by itself; Robolectric only records the
        // start, so the intent is replayed into a new service below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Start flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        VersionUpdateActivity screen = updateScreen().get();
        // By the time the screen shows, the file is complete, so it offers install without a
        // download.
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals("免下载安装", text(screen, R.id.btn_next));
    }
}
