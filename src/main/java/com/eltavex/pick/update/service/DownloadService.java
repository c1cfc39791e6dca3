/*
 * Foreground service that runs one DownloadTask at a time and mirrors its progress into
 * notification id 1 and into an optional callback set by a bound client. It starts downloading on
 * its own only when started with isWifiAuto true. Otherwise a client binds, gets DownloadBinder
 * and calls startDownload, which first goes through a storage permission request. Listener events
 * clear downloadTask so a later start can create a new one, and they update the download flag on
 * LsApplication. On success the service either hands off to ApkUpdater.handleDownloaded or
 * installs at once. Notification taps go to CustomPushReceiver with the current progress.
 */
package com.eltavex.pick.update.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.eltavex.base.R;
import com.eltavex.base.permissions.PermissionHelper;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.base.utils.SnackBarUtils;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.update.apk.ApkUpdater;

import java.io.File;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {

    /**
     * Non-null only while a download runs; startDownload ignores calls while it is set, and
     * onSuccess, onFailed, onPaused and onCancelled clear it.
     */
    private DownloadTask downloadTask;
    /**
     * Last URL used and kept across starts, so a restart with a null intent reuses it, and
     * cancelDownload derives the file name from it.
     */
    private String downloadUrl;
    /**
     * Chooses the success path: true shows the update screen through ApkUpdater, false installs
     * immediately.
     */
    private boolean isWifiAuto = false;//是否是wifi下自动更新

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int progress, long downloadSize) {
            // Uses the same id 1 as the foreground notification, so each update replaces it rather
            // than adding a new one.
            getNotificationManager().notify(1, buildNotification("正在下载...", progress));
            if (downloadCallback != null) {
                downloadCallback.onProgress(progress, downloadSize);
            }
        }


        @Override
        public void onSuccess() {
            // Cleared before ApkUpdater or the callback react, so a new start is already possible
            // when they run.
            downloadTask = null;
            LsApplication.getInstance().setDownloadAPK(false);
            //下载成功时取消前台服务并发送一个通知显示下载成功
            stopForeground(true);
            // Auto downloads go back to ApkUpdater, which relies on the updateInfo stored by the
            // checkUpdate that started them.
            if (isWifiAuto){
                ApkUpdater.getInstance().handleDownloaded(true);
            }else {//非wifi自动下载时直接安装
                ApkUpdater.getInstance().installDownloadedApk(LsApplication.getInstance().getApplicationContext());
            }
            if (downloadCallback!= null) {
                downloadCallback.onSuccess();
            }
            // Posted after stopForeground removed the ongoing notice; progress 100 makes a later
            // tap install through CustomPushReceiver.
            getNotificationManager().notify(1, buildNotification("下载完成", 100));
            Logger.v("DownloadService", "Download Succeed");
        }

        @Override
        public void onFailed() {
            downloadTask = null;
            LsApplication.getInstance().setDownloadAPK(false);
            //下载失败时将前台服务通知关闭，并创建一个下载失败的通知
            stopForeground(true);
            // Progress -1 shows only the title, and a tap sends -1, which CustomPushReceiver
            // ignores.
            getNotificationManager().notify(1, buildNotification("下载失败", -1));
            Logger.v("DownloadService", "Download failed");
            if (downloadCallback != null) {
                downloadCallback.onFailed();
            }

        }

        @Override
        public void onPaused() {
            // Pause only clears the task; the foreground notice and the download flag stay as they
            // were.
            downloadTask = null;
            Logger.v("DownloadService", "Download Paused");
            if (downloadCallback != null) {
                downloadCallback.onPaused();
            }
        }

        @Override
        public void onCancelled() {
            downloadTask = null;
            LsApplication.getInstance().setDownloadAPK(false);
            stopForeground(true);
            Logger.v("DownloadService", "Download canceled");
            if (downloadCallback != null) {
                downloadCallback.onCancelled();
            }

        }

        @Override
        public void onDismissed() {
            Logger.v("DownloadService", "Download NoPermission");
            if (downloadCallback != null) {
                downloadCallback.onDismissed();
            }
        }
    };

    private DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves both fields as they were after the previous start.
        if(intent != null) {
            downloadUrl = intent.getStringExtra("downloadurl");
            isWifiAuto = intent.getBooleanExtra("isWifiAuto", false);
        }
        // A missing URL falls back to a fixed default address.
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = "http://apk.example/app.apk";
        }
        // Only the auto path starts here; a bound client must call startDownload itself.
        if (isWifiAuto) {
            binder.startDownload(downloadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 通知栏管理器
     */
    private NotificationManager notificationManager;
    /**
     * 通知渠道
     */
    private NotificationChannel notificationChannel;

    /**
     * 获取通知栏对象
     */
    private NotificationManager getNotificationManager() {
        // The manager is fetched once. On API 26 and above, the channel is created once with
        // lights, vibration and sound off, so frequent progress updates stay silent. Its id
        // matches the one given to the notification builder.
        if (notificationManager == null)
            notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("com.eltavex.pick.notice", "版本升级", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("版本升级通知栏进度");
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationManager;
    }

    /**
     * 创建一个通知栏进度条
     *
     * @param title    标题
     * @param progress 下载进度
     */
    private Notification buildNotification(String title, int progress) {

        Intent intent = new Intent(this, CustomPushReceiver.class);
        intent.setAction("com.pickdiff.action.notice.main");
        intent.putExtra("jump_url", "update");
        intent.putExtra("progress", progress);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras each new
        // notification overwrites, so a tap always carries the latest progress.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);//广播PendingIntent

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "com.eltavex.pick.notice");
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        notification.setContentIntent(pi);
        notification.setContentTitle(title);
        // Progress 0 at start and -1 on failure show only the title; values above zero add text
        // and a bar, so 42 shows 42% on a bar of 100.
        if (progress > 0) {
            notification.setContentText(progress + "%");
            notification.setProgress(100, progress, false);
        }

        return notification.build();
    }

    /**
     * Optional observer set by a bound client; each listener event is also forwarded to it when it
     * is set.
     */
    private DownloadListener downloadCallback;

    public void setDownloadCallback(DownloadListener downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * Storage permission is requested first. Only result 1 creates and runs a task, marks the
         * app as downloading and moves the service to the foreground with progress 0. Any other
         * result reports onDismissed and shows a notice.
         */
        public void startDownload(final String url) {

            PermissionHelper.getInstance(getBaseContext().getApplicationContext())
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .compose(PermissionHelper.getInstance(getBaseContext())
                    .transformer())
            .subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    handlePermission((Integer) o);
                }

                public void handlePermission(final Integer actionId) {
                    if (actionId == 1) {
                        // Ignores duplicate starts while a task is running.
                        if (downloadTask == null) {
                            downloadUrl = url;
                            downloadTask = new DownloadTask(downloadListener);
                            downloadTask.execute(downloadUrl);
                            LsApplication.getInstance().setDownloadAPK(true);
                            startForeground(1, buildNotification("正在下载...", 0));
                            Logger.v("DownloadService", "startDownload");
                        }
                    } else if (actionId == 2) {
                        if (downloadListener != null) {
                            downloadListener.onDismissed();
                        }
                        SnackBarUtils.showNotice("应用没有写入SD卡权限，请至设置中开启");
                    } else {
                        if (downloadListener != null) {
                            downloadListener.onDismissed();
                        }
                        SnackBarUtils.showNotice("应用没有写入SD卡权限，请至设置中开启");
                    }
                }
            });

        }

        /**
         * With a running task, cancellation is delegated to it. Otherwise the file named after the
         * URL's last segment is removed from Downloads and the notification is cleared.
         */
        public void cancelDownload() {
            if (downloadTask != null) {
                downloadTask.cancelDownload();
            } else {
                if (downloadUrl != null) {
                    //取消下载时将文件删除，并将通知关闭
                    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                    String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                    File file = new File(directory + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    getNotificationManager().cancel(1);
                    stopForeground(true);

                }
            }
        }
    }
}
