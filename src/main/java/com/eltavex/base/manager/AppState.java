package com.eltavex.base.manager;

/**
 * Where the app's start stands: set once MainActivity has swapped the splash for the home page.
 */
public class AppState {

    private static AppState instance;

    /**
     * volatile, so a write on one thread is seen by reads on others without locking.
     */
    private volatile boolean splashFinished = false;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {
    }

    /**
     * AppManager sets this back to false on each new run and on exit.
     */
    public void setSplashFinished(boolean splashFinished) {
        this.splashFinished = splashFinished;
    }

    public boolean isSplashFinished() {
        return splashFinished;
    }
}
