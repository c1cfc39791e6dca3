/*
 * Handles taps on the app's notifications, which are broadcast with action
 * com.pickdiff.action.notice.main and a jump_url extra. The value update comes from
 * DownloadService's progress notifications and triggers installation only when the attached
 * progress is 100. Any other non-empty jump_url opens the routed page inside the running app. When
 * no task of this package is found, it relaunches the app with the URL as an extra instead. Both
 * paths report the tap to AppManager first.
 */
package com.eltavex.pick.update.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eltavex.base.common.UrlRouter;
import com.eltavex.base.manager.AppManager;
import com.eltavex.pick.update.apk.ApkUpdater;

import java.util.List;

/**
 * 自定义通知栏点击处理
 *
 */

public class CustomPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, as are empty jump_url values.
        if (intent.getAction().equals("com.pickdiff.action.notice.main")) {
            String jump_url = intent.getStringExtra("jump_url");
            if (!TextUtils.isEmpty(jump_url)) {
                if ("update".equals(jump_url)) {//NotificationChannel点击
                    int progress = intent.getIntExtra("progress", 0);
                    // Progress notifications carry the latest percentage, so a tap during download
                    // (for example 40) does nothing, while a tap on the finished notice (100)
                    // installs.
                    if (progress == 100) {
                        ApkUpdater.getInstance().installDownloadedApk(context);
                    }
                    return;
                }
                if (isPackageRunning(context, context.getPackageName())) {//应用还在运行，在应用内跳转到相应页面
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
                    // drops activities above it; NEW_TASK is needed because a receiver context is
                    // not an activity.
                    Intent mIntent = UrlRouter.buildIntent(UrlRouter.parseUrlParams(jump_url), context);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AppManager.getInstance().onNoticeClicked(jump_url);
                    context.startActivity(mIntent);
                } else {//重启应用，并处理跳转
                    // Launcher intent for this package, with jump_url attached as an extra for the
                    // launched activity.
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.putExtra("jump_url", jump_url);
                    AppManager.getInstance().onNoticeClicked(jump_url);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

    /**
     * 当前应用程序是否正在运行
     *
     * @param context     Context
     * @param packageName 包名
     */
    private boolean isPackageRunning(Context context, String packageName) {
        // Looks through up to 1000 tasks and matches on each task's base activity package; an
        // empty list returns false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1000);
        if (taskList.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (task.baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }

        } else {
            return false;
        }

        return false;
    }
}
