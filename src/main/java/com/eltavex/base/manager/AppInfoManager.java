package com.eltavex.base.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eltavex.pick.LsApplication;

/**
 * Facts about the installed app read from the package manager.
 */
public class AppInfoManager {

    private static AppInfoManager instance;

    private String appName;

    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    private AppInfoManager() {
    }

    /**
     * The app's label as the launcher shows it; read once and kept.
     */
    public String getAppName() {
        // Empty counts as not yet read, so an empty label is read again on every call.
        if (TextUtils.isEmpty(appName)) {
            LsApplication application = LsApplication.getInstance();
            PackageManager pm = application.getPackageManager();
            ApplicationInfo info = application.getApplicationInfo();
            CharSequence label = info.loadLabel(pm);
            // Without a label, the package name stands in.
            appName = label == null ? application.getPackageName() : label.toString();
        }
        return appName;
    }
}
