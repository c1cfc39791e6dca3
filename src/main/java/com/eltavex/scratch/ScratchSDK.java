package com.eltavex.scratch;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.eltavex.scratch.ad.loader.AdController;
import com.eltavex.scratch.ad.loader.AdSettings;
import com.eltavex.scratch.ad.loader.TTAdInitializer;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.common.network.AppInfo;
import com.eltavex.scratch.ui.CashExchangeActivity;
import com.eltavex.scratch.ui.ScratchIndexActivity;
import com.eltavex.scratch.ui.ScratchIndexFragment;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.scratch.utils.SpUtils;
import com.sc.securityhttp.domain.GoagalInfo;

public class ScratchSDK {
    private Application application;
    private String access_key;
    private String userid;
    public static boolean isDebug = false;
    private String serviceQQ;
    private String recordActivityName;
    private static ScratchSDK mInstance;

    public static synchronized ScratchSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ScratchSDK();
        }
        return mInstance;
    }

    private ScratchSDK() {

    }


    public void initSDK(Application application, String appName, String access_key, String ad_id) {
        this.application = application;
        this.access_key = access_key;
        GoagalInfo.get().init(application.getApplicationContext());
        initParams(application);
        AdSettings.getInstance().setAppName(appName);
        AdSettings.getInstance().setAppId(ad_id);
        TTAdInitializer.init(application);
        SchemeRouter.addRoute("2", CashExchangeActivity.class.getName());
        Logger.info("init", "success");
    }

    public void setAdCong(String rewardCode, String fullCode, String scratchInsertCode, String interactionCode, String drawCode,
                          String bannerCode, String bottomBannerCode) {
        AdSettings.getInstance().setRewardVideoCode(rewardCode);
        AdSettings.getInstance().setFullVideoCode(fullCode);
        AdSettings.getInstance().setScratchInsertCode(scratchInsertCode);
        AdSettings.getInstance().setInteractionCode(interactionCode);
        AdSettings.getInstance().setDrawCode(drawCode);
        AdSettings.getInstance().setBannerCode(bannerCode);
        AdSettings.getInstance().setBottomBannerCode(bottomBannerCode);
    }

    public void setRecordActivityName(String name) {
        recordActivityName = name;
    }

    /*
       开启刮刮卡首页activity
    */
    public void loadScratchIndexActivity() {
        SchemeRouter.openActivity(ScratchIndexActivity.class.getName());
    }

    /*
       获取刮刮卡首页fragment
    */
    public Fragment getScratchFragment() {
        return ScratchIndexFragment.newInstance(false);
    }

    private void initParams(Context context) {
        SpUtils.init(context, context.getPackageName() + "lsScratch", Context.MODE_MULTI_PROCESS);
        com.sc.securityhttp.net.a.a.av("" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "");
        com.sc.securityhttp.net.a.a.j(AppInfo.getDeviceInfo());
    }

    public Application getApplication() {
        return application;
    }

    public String getAccess_key() {
        if (TextUtils.isEmpty(access_key)) {
            SpUtils.getInstance().getString(access_key);
        }
        return access_key;
    }

    public String getUserid() {
        if (TextUtils.isEmpty(userid)) {
            userid = SpUtils.getInstance().getString("userid");
        }
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
        SpUtils.getInstance().putString("userid", userid);
        com.sc.securityhttp.net.a.a.j(AppInfo.getDeviceInfo());
    }


    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }

    public String getRecordActivityName() {
        return recordActivityName;
    }

    public void destory() {
        AdController.getInstance().destory();
    }
}
