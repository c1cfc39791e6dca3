package com.eltavex.scratch.ad.callback;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public interface RewardVideoAdListener {
    void onAdLoaded(TTRewardVideoAd ad);

    void onError(int code, String message);

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onVideoComplete();

    void onAdClose();

    void onAdShow();

    void onVideoSkipped();
}
