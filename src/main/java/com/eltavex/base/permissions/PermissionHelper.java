package com.eltavex.base.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.eltavex.base.manager.ActivityLifecycleManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * Asks for runtime permissions through CLPermissionActivity. The Observable gives one result:
 * 1 granted, 2 refused for good, anything else refused.
 */
public class PermissionHelper {

    private static PermissionHelper instance;

    private final Context context;

    public static synchronized PermissionHelper getInstance(Context context) {
        // Follows the current Application, so a recreated one never gets a stale context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PermissionHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Held permissions answer 1 at once; otherwise CLPermissionActivity asks and
     * PermissionDispatcher hands its answer to the subscriber.
     */
    public Observable<Integer> request(final String... permissions) {
        // defer() makes the check and the screen start run on each subscribe, not when request()
        // is called.
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                if (isGranted(permissions)) {
                    return Observable.just(PermissionDispatcher.RESULT_GRANTED);
                }
                // The request is registered before the screen starts, so the answer, which arrives
                // later, has a subject waiting for it.
                Observable<Integer> answer = PermissionDispatcher.getDispatcher(context).await(permissions);
                Intent intent = new Intent(context, CLPermissionActivity.class);
                intent.putExtra("permissions", permissions);
                // The permission screen matches whether the current screen is full screen.
                intent.putExtra("isFullScreen", isCurrentFullScreen());
                // Required because the application context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return answer;
            }
        });
    }

    /**
     * Asks on the main thread, where the permission screen is started, and answers there too.
     */
    public Observable.Transformer<Integer, Integer> transformer() {
        return new Observable.Transformer<Integer, Integer>() {
            @Override
            public Observable<Integer> call(Observable<Integer> observable) {
                return observable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private boolean isGranted(String[] permissions) {
        // Below API 23, permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty list counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean isCurrentFullScreen() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        return activity != null && activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
