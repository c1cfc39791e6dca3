package com.eltavex.base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows every activity of the app through the Application's lifecycle callbacks: keeps the
 * living activities in creation order and the one last resumed as the current activity.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager instance;

    /**
     * The list holds strong references in creation order. Each one is removed in
     * onActivityDestroyed(), so only living activities stay. Use it from the main thread, where
     * the callbacks arrive.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Weak, so remembering the current activity alone never keeps a destroyed one alive.
     */
    private WeakReference<Activity> currentActivity;

    public static synchronized ActivityLifecycleManager getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleManager();
        }
        return instance;
    }

    private ActivityLifecycleManager() {
    }

    /**
     * A newly created Application has no activities yet.
     */
    public void register(Application application) {
        // Drops anything left from an earlier registration.
        activities.clear();
        currentActivity = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * The activity last resumed, or the newest one still alive when that one is gone; null when
     * no activity is alive.
     */
    public Activity getCurrentActivity() {
        Activity activity = currentActivity == null ? null : currentActivity.get();
        // If the remembered activity was destroyed or collected, falls back to the last created
        // activity still alive.
        if (activity == null || !activities.contains(activity)) {
            activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
        return activity;
    }

    /**
     * Finishes every living activity that is not already finishing, newest first.
     */
    public void finishAll() {
        // Iterates over a copy, so changes to the list during the loop cannot disturb it.
        List<Activity> living = new ArrayList<>(activities);
        for (int i = living.size() - 1; i >= 0; i--) {
            Activity activity = living.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        // A new activity counts as current until another one is resumed.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Cleared only when the destroyed activity was the current one.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }
}
