/*
 * Application subclass that sets up process-wide services in onCreate. It registers itself with
 * the lifecycle manager and publishes itself through getInstance. It then initialises GoagalInfo
 * and caches its uid, and starts AppManager, the scratch SDK, the route table and a reflective
 * activity-thread tweak. Other code shares the instance and the flags it holds, and can ask
 * whether an activity heads a recent task; onTerminate unregisters the lifecycle manager.
 */
package com.eltavex.pick;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.sc.securityhttp.domain.GoagalInfo;
import com.eltavex.base.manager.ActivityLifecycleManager;
import com.eltavex.base.manager.AppManager;
import com.eltavex.base.manager.AppInfoManager;
import com.eltavex.base.common.RouteRegistrar;
import com.eltavex.scratch.ScratchSDK;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class LsApplication extends MultiDexApplication {
    /**
     * Device uid read from GoagalInfo in onCreate; null until then.
     */
    public static String mUuid;
    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the application
     * is created.
     */
    private static LsApplication instance;
    private boolean downloadingApk;
    /**
     * Stays null until a caller stores a hash through setAppSignToMd5.
     */
    private String appSignMd5 = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static LsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifecycleManager.getInstance().register(this);
        instance = this;

        GoagalInfo.get().init(getApplicationContext());

        mUuid = GoagalInfo.get().getUid(getApplicationContext());

        // add for appmanager init
        AppManager.getInstance().onCreate();
        // The bundled scratch SDK, with the placeholder ad codes the screens use, and the routes.
        ScratchSDK.getInstance().initSDK(this, AppInfoManager.getInstance().getAppName(), "YOUR_ACCESS_KEY", "YOUR_AD_APP_ID");
        ScratchSDK.getInstance().setAdCong("YOUR_VIDEO_AD_CODE_ID", "YOUR_VIDEO_AD_CODE_ID", "YOUR_INSERT_AD_CODE_ID",
                "YOUR_INSERT_AD_CODE_ID", "YOUR_VIDEO_AD_CODE_ID", "YOUR_BANNER_AD_CODE_ID", "YOUR_BANNER_AD_CODE_ID");
        RouteRegistrar.init();
        hideHiddenApiWarning();
    }


    /**
     * Looks up the PackageParser$Package String constructor and makes it accessible without using
     * it, then sets the current ActivityThread's mHiddenApiWarningShown field to true. Each block
     * catches its own exceptions and only prints them, so a missing class, method or field does
     * not stop onCreate.
     */
    private void hideHiddenApiWarning() {
        // 原始反射
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = clazz.getDeclaredMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);

            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (NoSuchFieldException | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setAppSignToMd5(String appSignMd5) {
        this.appSignMd5 = appSignMd5;
    }

    public String getAppSignToMd5() {
        return appSignMd5;
    }

    public boolean isDownloadAPK() {
        return downloadingApk;
    }

    public void setDownloadAPK(boolean downloadingApk) {
        this.downloadingApk = downloadingApk;
    }

    /**
     * Returns true only when cls resolves to an activity through the package manager and that
     * component is the base activity of one of the at most 10 tasks getRunningTasks returns. A
     * class that does not resolve skips the task scan and yields false.
     */
    public boolean isActivityRunning(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActivityLifecycleManager.getInstance().unregister(this);
    }
}
