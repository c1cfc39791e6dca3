/*
 * Decides whether a server-reported build is newer than the installed one, checks and manages the
 * single APK kept in the public Downloads folder, and sends the user to the update screen or the
 * system installer. checkUpdate stores the info and picks a branch. Every branch except Wi‑Fi
 * auto-download calls handleDownloaded with the result of isApkReady, while auto-download hands
 * the work to DownloadService, which later calls back into handleDownloaded or
 * installDownloadedApk. The updateInfo field is shared state, so handleDownloaded needs a prior
 * checkUpdate with non-null info. Readiness and install checks both require the archive to carry
 * this app's package name and the same signing certificate set.
 */
package com.eltavex.pick.update.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.eltavex.base.manager.ActivityLifecycleManager;
import com.eltavex.base.manager.CacheManager;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.SnackBarUtils;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.update.bean.UpdataApkInfo;
import com.eltavex.pick.update.service.DownloadService;
import com.eltavex.pick.update.ui.VersionUpdateActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新检查
 *
 */
public class ApkUpdater {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static ApkUpdater instance;

    /**
     * Set true when the update screen could not be shown because MainActivity was not running and
     * the info was cached instead; set false once the screen has been launched.
     */
    private boolean pendingShow = false;//是否需要显示版本更新提示界面
    /**
     * Reset to false at the start of each checkUpdate, so it stays true only after a check that
     * found a higher version code.
     */
    private boolean hasNewVersion = false;//是否有新版本
    /**
     * Last info passed to checkUpdate; handleDownloaded and startWifiAutoDownload read it without
     * a null check.
     */
    private UpdataApkInfo updateInfo;
    /**
     * Fixed name of the package inside the public Downloads directory; isApkReady, deleteApk and
     * installDownloadedApk all build the same path from it.
     */
    private String apkFileName = "wangzhuan.apk";

    public static ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }
        return instance;
    }

    /**
     * 检查更新
     */
    public void checkUpdate(final UpdataApkInfo updateInfo, boolean isForceCheck) {
        // Cleared before any early return, so a null info or an older version leaves the flag
        // false.
        hasNewVersion = false;
        if (updateInfo == null) {
            return;
        }
        this.updateInfo = updateInfo;

        // Compared as integers: server 12 against installed 11 continues, while 11 or 10 returns
        // here with nothing shown.
        int new_version_code = updateInfo.getVersion_code();
        int old_version_code = AppUtils.getVersionCode();
        if (new_version_code <= old_version_code) {//没有新版本
            return;
        }

        hasNewVersion = true;
        // Three of the four branches end the same way. Only the auto-download branch downloads in
        // the background instead of showing the screen; it is taken when the server flag is 1, the
        // network type is 1, and neither a forced update nor a forced check applies.
        if (1 == updateInfo.getCompel_update()) {//强制更新，显示更新界面
            handleDownloaded(isApkReady(updateInfo.getVersion()));
        } else if (isForceCheck) {//强制检查时显示更新界面
            handleDownloaded(isApkReady(updateInfo.getVersion()));
        } else if (1 == updateInfo.getWifi_auto_down() && AppUtils.getNetworkType() == 1) {//wifi下自动更新
            startWifiAutoDownload();
        } else {
            handleDownloaded(isApkReady(updateInfo.getVersion()));
        }
    }

    /**
     * Reuses an already valid package. Otherwise it starts DownloadService with isWifiAuto true,
     * so onStartCommand begins downloading at once and, on success, calls handleDownloaded(true)
     * rather than installing.
     */
    private void startWifiAutoDownload() {
        if (isApkReady(updateInfo.getVersion())) {// 如果版本文件存在且与即将下载的版本一致,不再下载
            handleDownloaded(true);
            return;
        }
        //否则开启service下载
        Intent downloadIntent = new Intent(LsApplication.getInstance(), DownloadService.class);
        downloadIntent.putExtra("downloadurl", updateInfo.getDown_url());
        downloadIntent.putExtra("isWifiAuto", true);
        LsApplication.getInstance().startService(downloadIntent);
    }

    /**
     *  判断更新包是否准备好
     *
     * @param version 版本号
     */
    public boolean isApkReady(String version) {
        // Returns true only when the stored archive parses, its version name equals the requested
        // one, and matchesInstalledApp accepts it; each rejecting path deletes the file so the
        // next download starts fresh.
        boolean isready = false;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (file.exists() && file.isFile()) {
            String filePath = file.getAbsolutePath();
            try {
                PackageManager pm = LsApplication.getInstance().getPackageManager();
                // An unparseable file yields null here, and the dereference below throws into the
                // catch, so such a file returns false but is not deleted.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                String packageName = packageInfo.packageName;
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                // Same package and matching version name still need a higher version code than the
                // installed one: archive code 11 over installed 11 is treated as stale and
                // deleted. An installed code of -1 also rejects.
                if (LsApplication.getInstance().getPackageName().equals(packageName) && version.equals(versionName)) {
                    int curVersionCode = AppUtils.getVersionCode();
                    if (curVersionCode == -1 || versionCode <= curVersionCode) {
                        deleteApk();//删除版本不高于当前版本的文件
                        return isready;
                    }
                } else if (!version.equals(versionName)) {
                    deleteApk();//删除与要更新的版本号不一致的文件
                    return isready;
                }
                if (!matchesInstalledApp(file)) {
                    deleteApk();//删除包名或签名与当前应用不一致的文件
                    return isready;
                }
                isready = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isready;
    }

    /**
     * 删除安装包
     */
    public void deleteApk() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * @param isReady 安装包是否已经下载完成
     */
    public void handleDownloaded(boolean isReady) {
        // Recorded on the shared info object, which is then either passed to the update screen or
        // cached.
        updateInfo.setAlreadyDownload(isReady);
        // When MainActivity is not running, the info is cached under updata_apk_info with a
        // lifetime argument of 5 * 60, and pendingShow marks that the screen is still owed.
        if (LsApplication.getInstance().isActivityRunning(MainActivity.class)) {//已经显示了MainActivity
            showUpdateActivity(updateInfo);
            pendingShow = false;
        } else {
            CacheManager.getInstance().getCache().putObject("updata_apk_info", updateInfo, 5 * 60);//缓存更新信息
            pendingShow = true;
        }
    }

    /**
     * 显示更新界面
     *
     */
    public void showUpdateActivity(final UpdataApkInfo updateInfo) {
        // Skips launching when the update screen is already in front, so repeated checks do not
        // stack copies.
        if (ActivityLifecycleManager.getInstance().getCurrentActivity() != null && ActivityLifecycleManager.getInstance().getCurrentActivity() instanceof VersionUpdateActivity)
            return;

        // Launch happens after a one-second pause on a separate thread; it uses the application
        // context, which is why FLAG_ACTIVITY_NEW_TASK is required.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LsApplication.getInstance(), VersionUpdateActivity.class);
                intent.putExtra("updata_info", updateInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LsApplication.getInstance().startActivity(intent);
            }
        }).start();
    }

    /**
     * 跳转到安装页面
     *
     * @param mContext Context
     */
    public void installDownloadedApk(Context mContext) {
        // Re-verifies package and signatures right before installing, even if isApkReady passed
        // earlier, and deletes the file when the check fails.
        if (mContext == null) return;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (file.exists()) {
            if (matchesInstalledApp(file)) {
                installApk(file, mContext);
            } else {
                deleteApk();
                SnackBarUtils.showMessage("安装包校验失败");
            }
        } else {
            SnackBarUtils.showMessage("安装包不存在");
        }
    }

    /**
     * 安装包的包名和签名是否与当前应用一致
     *
     * @param file 安装包文件
     */
    private boolean matchesInstalledApp(File file) {
        // Compares the archive's signer set with the installed app's as sets, so order does not
        // matter: {A,B} against {B,A} matches, {A} against {A,B} does not. Missing or empty
        // signatures on either side, or any exception such as a failed package lookup, return
        // false.
        try {
            PackageManager pm = LsApplication.getInstance().getPackageManager();
            String packageName = LsApplication.getInstance().getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveSignatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedSignatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 跳转到安装页面
     *
     * @param file   文件
     * @param mContext Context
     */
    public void installApk(File file, Context mContext) {
        // On API 24 and above, a content Uri from the FileProvider with authority package name
        // plus .apkprovider is granted read access, because file Uris cannot be handed to other
        // apps there. Older versions pass a file Uri with a MIME type from getMimeType.
        if (file == null) return;
        try {
            Intent intent = new Intent();//跳转到新的Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            //判断版本大于等于24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".apkprovider",
                        file);
                //给目标应用一个临时权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");


            } else {
                data = Uri.fromFile(file);
                intent.setDataAndType(data, getMimeType(file));
            }
            // A missing installer handler shows a message; exceptions from building the Uri, such
            // as an undeclared provider authority, reach the outer catches and are only printed.
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                SnackBarUtils.showMessage("没有找到打开此类文件的程序");

            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param file 文件
     */
    public String getMimeType(File file) {

        // Extension is everything after the last dot, lowercased: wangzhuan.apk gives apk. With no
        // dot, lastIndexOf returns -1 and the whole name is used.
        String fName = file.getName();
        //获取后缀名前的分隔符"."在fName中的位置。
        int dotIndex = fName.lastIndexOf(".");
        /* 获取文件的后缀名*/
        String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(end);
    }
}
