package com.eltavex.scratch.ad.callback;

public interface SplashAdListener {
    boolean isAdReady();

    void onAdShow();

    void onAdSkip();

    void onAdTimeOver();

    void onError(int code, String message);

    void onAdClicked();
}
