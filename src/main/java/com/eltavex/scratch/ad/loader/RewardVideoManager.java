package com.eltavex.scratch.ad.loader;

import android.text.TextUtils;

import com.eltavex.scratch.bean.AdConfig;
import com.eltavex.scratch.ui.RewardVideoActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class RewardVideoManager {
    private PublishSubject<String> subject;
    private static RewardVideoManager instance;

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    /**
     * 展示激励广告
     */
    public Observable<String> showRewardVideo(final String adSource, final String rewardType, String rewardName, final String hasSound, final String adScene, final String clickAd) {
        String adCode = "";
        String type = rewardType;
        if ("5".equals(rewardType)) {
            adCode = AdSettings.getInstance().getFullVideoCode();
        } else {
            if ("1".equals(adSource)) {
                adCode = AdSettings.getInstance().getRewardVideoCode();
            }
            type = "4";
        }
        return startRewardVideo(adSource,type,adCode,rewardName,hasSound, adScene, clickAd);

    }

    public Observable<String> showRewardVideoWithConfig(AdConfig config, String rewardName, String hasSound, String adScene) {
        if (config != null) {
            if (TextUtils.isEmpty(config.getAd_code())) {
                return showRewardVideo(config.getAd_source(), config.getAd_type(),rewardName, hasSound, adScene, config.getClick_ad());
            }else{
                return startRewardVideo(config.getAd_source(),config.getAd_type(),config.getAd_code(),rewardName,hasSound,adScene, config.getClick_ad());
            }
        } else {
            return showRewardVideo("1", "4",rewardName, hasSound, adScene, "0");
        }

    }

    public Observable<String> startRewardVideo(final String adSource, final String rewardType, final String adCode, final String rewardName, final String hasSound, final String adScene, final String clickAd){
        return Observable.just("").flatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String o) {
                subject = PublishSubject.create();
                RewardVideoActivity.startRewardVideoActivity(adSource, rewardType, adCode, rewardName, "1".equals(hasSound), adScene, "1".equals(clickAd));
                return subject;
            }
        });
    }

    public PublishSubject<String> getSubject() {
        if (subject == null) {
            subject = PublishSubject.create();
        }
        return subject;
    }

    /**
     * 刮刮卡的广告需要预加载
     */
    public void preloadScratchCardAd(String adCode) {
        if (TextUtils.isEmpty(adCode)) {
            return;
        }
        AdManager.getInstance().loadReward(adCode,"刮刮卡");
    }
}
