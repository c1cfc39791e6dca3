package com.eltavex.base.manager;

import com.eltavex.pick.LsApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * App-wide state of one run: whether the signed-in user was handed to the H5 page yet, and the
 * exit that closes every screen.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * Held in memory only, so a new process always starts unsynced.
     */
    private boolean webLoginSynced = false;
    private boolean exiting = false;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppManager() {
    }

    /**
     * A new run starts with the user not yet synced to the page and the splash not yet finished.
     */
    public void onCreate() {
        // The same reset that exit() does at its end.
        webLoginSynced = false;
        AppState.getInstance().setSplashFinished(false);
    }

    /**
     * Finishes every activity. Activities whose finish() calls back into exit (MainActivity) are
     * already finishing then, so the guard stops the second pass.
     */
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        try {
            ActivityLifecycleManager.getInstance().finishAll();
        } finally {
            // Reset in finally, so a finish() that throws cannot block exit() for the rest of the
            // process.
            exiting = false;
        }
        // The next launch in this process is a new run and syncs the user to the page again.
        webLoginSynced = false;
        AppState.getInstance().setSplashFinished(false);
    }

    /**
     * Counts a tap on one of the app's notifications.
     */
    public void onNoticeClicked(String jumpUrl) {
        MobclickAgent.onEvent(LsApplication.getInstance().getApplicationContext(), "notice_clicked");
    }

    public boolean isWebLoginSynced() {
        return webLoginSynced;
    }

    public void setWebLoginSynced(boolean webLoginSynced) {
        this.webLoginSynced = webLoginSynced;
    }
}
