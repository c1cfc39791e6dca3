package com.eltavex.scratch.ad.callback;

public interface FullScreenVideoAdListener {

    void onError(int code, String message);

    void onFullScreenVideoCached();

    void onAdShow();

    void onVideoComplete();

    void onAdClose();

    void onSkippedVideo();
}
