package com.eltavex.scratch.ad.loader;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.eltavex.scratch.ad.callback.ActivityAdCallback;
import com.eltavex.scratch.bean.AdConfig;
import com.eltavex.scratch.utils.Logger;

public class InsertAdManager {
    private static InsertAdManager instance;
    private String sizeType = "2";
    private boolean scratchInsertEnabled = false;
    private boolean insertShown = false;
    private boolean finishInsertEnabled = false;
    private AdConfig finishAdConfig;
    private boolean finishInsertPending = false;

    public static InsertAdManager getInstance() {
        if (instance == null) {
            instance = new InsertAdManager();
        }
        return instance;
    }

    /**
     * 预拉取插屏广告
     */
    public void preloadInsertAd() {
        if (TextUtils.isEmpty(AdSettings.getInstance().getScratchInsertCode())) {
            return;
        }
        AdManager.getInstance().loadInsertAd(AdSettings.getInstance().getScratchInsertCode(), sizeType, null);
    }

    /**
     * 在插屏开关开启且未展示过时展示插屏广告
     */
    public void showScratchInsertAd(final Activity activity, final ActivityAdCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        if (TextUtils.isEmpty(AdSettings.getInstance().getScratchInsertCode())) {
            return;
        }
        Logger.d("InsertAdManager", "showScratchInsetrAD-->插屏开关：" + scratchInsertEnabled + " 是否被显示过：" + insertShown);
        if (!isInsertShown() && isScratchInsertEnabled()) {
            showInsertAdCached(activity, callback, 0, 1);
        }

    }

    /**
     * 显示Finish插屏广告
     */
    public void showScratchFinishInsertAd(Activity activity, ActivityAdCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        if (TextUtils.isEmpty(AdSettings.getInstance().getScratchInsertCode())) {
            return;
        }
        Logger.d("InsertAdManager", "showScratchFinishInsetrAD-->插屏开关：" + finishInsertEnabled + " scratchFinishAdBean : " + finishAdConfig);
        if (finishAdConfig != null && finishInsertEnabled) {
            showInsertAdCached(activity, callback, 0, 2);
        }
    }


    private void showInsertAdCached(final Activity activity, final ActivityAdCallback callback, int showNum, int showType) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (AdManager.getInstance().hasInsertCached()) {
                    Logger.d("InsertAdManager", "showInsetrAD-->存在插屏广告缓存：宿主可见状态：" + callback.isShowing());
                    if (!activity.isFinishing() && callback.isShowing()) {
                        showInsertAd(activity, callback, showType);
                    }
                } else {
                    Logger.d("InsertAdManager", "showInsetrAD-->不存在插屏广告缓存：");
                    AdManager.getInstance().loadInsertAd(AdSettings.getInstance().getScratchInsertCode(), sizeType, callback);
                }
            }
        });
    }


    public void showInsertAd(Activity activity, ActivityAdCallback callback, int showType) {
        String adScene;
        if (1 == showType) {
            setInsertShown(true);
            adScene = "scratch";
        } else {
            adScene = "scratchfinish";
        }
        AdManager.getInstance().showInsertAd(activity, adScene, callback);
    }

    public void setInsertCodeFromConfig(AdConfig adConfig) {
        if (adConfig != null && !TextUtils.isEmpty(adConfig.getAd_code())) {
            AdSettings.getInstance().setScratchInsertCode(adConfig.getAd_code());
        }
    }

    public boolean isScratchInsertEnabled() {
        return scratchInsertEnabled;
    }

    public void setScratchInsertEnabled(boolean scratchInsertEnabled) {
        this.scratchInsertEnabled = scratchInsertEnabled;
    }

    public boolean isInsertShown() {
        return insertShown;
    }

    public void setInsertShown(boolean insertShown) {
        this.insertShown = insertShown;
    }

    public void setFinishInsertEnabled(boolean finishInsertEnabled) {
        this.finishInsertEnabled = finishInsertEnabled;
    }

    public void setFinishAdConfig(AdConfig finishAdConfig) {
        this.finishAdConfig = finishAdConfig;
    }

    public String getSizeType() {
        return sizeType;
    }

    public boolean isFinishInsertPending() {
        return finishInsertPending;
    }

    public void setFinishInsertPending(boolean finishInsertPending) {
        this.finishInsertPending = finishInsertPending;
    }
}
