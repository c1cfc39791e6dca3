package com.eltavex.scratch.ad.callback;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public abstract class SimpleAdCallback {
    public void onError(int code, String message){
    }
    public void onFeedLoaded(List<TTNativeExpressAd> ads) {
    }
    public void onBannerLoaded(View bannerView) {
    }
    public void onAdDismiss(){
    }
}
