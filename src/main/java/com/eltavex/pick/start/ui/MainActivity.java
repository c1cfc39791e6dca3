/*
 * Hosts the splash and web fragments in one activity and runs a local asset web server for the
 * activity's lifetime. onCreate sets immersive full-screen, starts the server on port 60001, then
 * shows the splash with the web fragment hidden. SplashFragment calls dismissSplash to swap them;
 * on the first dismissal in the process it checks for an update and opens any route passed in the
 * launching intent. Back presses go to the web fragment while it is visible, activity results are
 * always forwarded to it, and finish also exits through AppManager.
 */
package com.eltavex.pick.start.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.eltavex.base.R;
import com.eltavex.base.common.UrlRouter;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.base.manager.AppManager;
import com.eltavex.base.manager.AppState;
import com.eltavex.base.manager.HostManager;
import com.eltavex.base.utils.StatusBarUtils;
import com.eltavex.pick.update.apk.ApkUpdater;
import com.eltavex.pick.update.bean.UpdataApkInfo;
import com.eltavex.pick.update.model.UpdateApi;
import com.eltavex.pick.webserver.AssetWebServer;
import com.eltavex.pick.webview.ui.X5WebFragment;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    private SplashFragment splashFragment;
    private X5WebFragment webFragment;

    private FragmentManager mFragmentManager;

    private AssetWebServer localServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Hides the navigation and status bars; the sticky immersive flag keeps them hidden again
        // after a swipe briefly reveals them.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarMode(false, this);

        localServer = new AssetWebServer(this, 60001);
        // A failed start is only printed, so the activity still comes up without the local server.
        try {
            localServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        initFragments();
    }

    private void initFragments() {
        mFragmentManager = getSupportFragmentManager();

        splashFragment = (SplashFragment) mFragmentManager.findFragmentById(R.id.fm_splash);
        // Both fragments are declared in the layout, so they exist once setContentView has run;
        // the home URL is set before the web fragment is first shown.
        webFragment = (X5WebFragment) mFragmentManager.findFragmentById(R.id.fm_main);
        webFragment.setUrl(HostManager.getInstance().getHomeUrl());
        showSplash();
    }


    private void showSplash() {
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // of the change not being restored.
        mFragmentManager.beginTransaction().hide(webFragment).show(splashFragment).commitAllowingStateLoss();
    }

    public void dismissSplash() {
        // This is read before setSplashFinished, so the flag is still false on the first call.
        // AppState is a singleton, so later calls skip the version check and route, including
        // calls from a new MainActivity in the same process.
        boolean firstDismiss = !AppState.getInstance().isSplashFinished();
        mFragmentManager.beginTransaction().hide(splashFragment).show(webFragment).commitAllowingStateLoss();
        AppState.getInstance().setSplashFinished(true);
        webFragment.onReady();
        if (firstDismiss) {
            checkVersion();
            // A notice tapped while the app was not running relaunched it with its route.
            String jumpUrl = getIntent().getStringExtra("jump_url");
            if (!TextUtils.isEmpty(jumpUrl)) {
                UrlRouter.open(jumpUrl);
            }
        }
    }

    /**
     * Once per run, after the splash: a newer version from the server goes to ApkUpdater.
     */
    private void checkVersion() {
        UpdateApi.requestUpdate(1, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApkUpdater.getInstance().checkUpdate((UpdataApkInfo) data, false);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d("MainActivity", "no newer version: " + code + " " + message);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the web fragment, which is null only if onCreate never reached
        // initFragments.
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the web page is visible, back goes to the fragment; during the splash the activity
        // handles back normally.
        if (webFragment.isVisible()) {
            webFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish also runs AppManager's exit, including the one triggered by cancel in the
        // privacy dialog.
        AppManager.getInstance().exit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localServer != null) {
            localServer.stop();
        }
    }
}
