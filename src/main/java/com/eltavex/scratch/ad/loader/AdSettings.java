package com.eltavex.scratch.ad.loader;

import android.text.TextUtils;

import com.eltavex.scratch.utils.SpUtils;

public class AdSettings {
    private static AdSettings instance;
    public static synchronized AdSettings getInstance(){
        if (instance == null) {
            instance = new AdSettings();
        }

        return instance;
    }

    private AdSettings(){

    }

    private String appName;
    private String appId;
    private String rewardVideoCode;
    private String fullVideoCode;
    private String scratchInsertCode;
    private String interactionCode;
    private String drawCode;
    private String bannerCode;
    private String bottomBannerCode;

    public void setAppName(String appName){
        this.appName = appName;
        SpUtils.getInstance().putString("BYTEDANCE_APPNAME",this.appName);
    }

    public String getAppName(){
        if(TextUtils.isEmpty(appName)){
            appName = SpUtils.getInstance().getString("BYTEDANCE_APPNAME");
        }
        return appName;
    }

    public void setAppId(String appId){
        this.appId = appId;
        SpUtils.getInstance().putString("BYTEDANCE_APPID",this.appId);
    }

    public String getAppId(){
        if(TextUtils.isEmpty(this.appId)){
          this.appId = SpUtils.getInstance().getString("BYTEDANCE_APPID");
        }
        return this.appId;
    }

    public void setRewardVideoCode(String rewardVideoCode){
        this.rewardVideoCode = rewardVideoCode;
        SpUtils.getInstance().putString("rewardVideoCode",this.rewardVideoCode);
    }

    public String getRewardVideoCode(){
        if (TextUtils.isEmpty(rewardVideoCode)) {
            rewardVideoCode = SpUtils.getInstance().getString("rewardVideoCode");
        }
        return rewardVideoCode;
    }

   public void setFullVideoCode(String fullVideoCode){
       this.fullVideoCode = fullVideoCode;
       SpUtils.getInstance().putString("fullVideoCode",this.fullVideoCode);
   }

    public String getFullVideoCode(){
        if(TextUtils.isEmpty(fullVideoCode)){
            fullVideoCode = SpUtils.getInstance().getString("fullVideoCode");
        }
        return fullVideoCode;
    }

    public void setScratchInsertCode(String scratchInsertCode){
        this.scratchInsertCode = scratchInsertCode;
        SpUtils.getInstance().putString("inserCode2",this.scratchInsertCode);
    }

    public String getScratchInsertCode() {
        if(TextUtils.isEmpty(scratchInsertCode)){
            scratchInsertCode = SpUtils.getInstance().getString("inserCode2");
        }
        return scratchInsertCode;
    }

    public void setInteractionCode(String interactionCode) {
        this.interactionCode = interactionCode;
        SpUtils.getInstance().putString("inserCode3",this.interactionCode);
    }

    public String getInteractionCode() {
        if(TextUtils.isEmpty(interactionCode)){
            interactionCode = SpUtils.getInstance().getString("inserCode3");
        }
        return interactionCode;
    }

    public void setDrawCode(String drawCode) {
        this.drawCode = drawCode;
        SpUtils.getInstance().putString("drawCode",this.drawCode);
    }

    public String getDrawCode() {
        if(TextUtils.isEmpty(drawCode)){
            drawCode = SpUtils.getInstance().getString("drawCode");
        }
        return drawCode;
    }

    public void setBannerCode(String bannerCode) {
        this.bannerCode = bannerCode;
        SpUtils.getInstance().putString("bannerCode",this.bannerCode);
    }

    public String getBannerCode() {
        if(TextUtils.isEmpty(bannerCode)){
            bannerCode = SpUtils.getInstance().getString("bannerCode");
        }
        return bannerCode;
    }

    public void setBottomBannerCode(String bottomBannerCode) {
        this.bottomBannerCode = bottomBannerCode;
        SpUtils.getInstance().putString("bottomBannerCode",this.bottomBannerCode);
    }

    public String getBottomBannerCode() {
        if (TextUtils.isEmpty(bottomBannerCode)) {
            bottomBannerCode = SpUtils.getInstance().getString("bottomBannerCode");
        }
        return bottomBannerCode;
    }

    public String getCodeByType(String adType){
        if("1".equals(adType)){
            return getDrawCode();
        }else if("2".equals(adType)){
            return getInteractionCode();
        }else if("3".equals(adType)){
            return getBannerCode();
        }else if("4".equals(adType)){
            return getRewardVideoCode();
        }else if("5".equals(adType)){
            return getFullVideoCode();
        }
        return getDrawCode();
    }

    // 按激励视频、插屏、全屏视频、Draw 的顺序轮换广告类型
    public int nextAdType(){
        int ads[] = new int[]{
                4,
                2,
                5,
                1
        };
        int realIndex = rotateIndex%ads.length;
        rotateIndex++;
        return ads[realIndex];
    }

    int rotateIndex = 0;
}
