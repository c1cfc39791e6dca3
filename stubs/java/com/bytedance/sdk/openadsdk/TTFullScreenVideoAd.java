// Stand-in for com.bytedance.sdk.openadsdk.TTFullScreenVideoAd of the ad service, which the project
// cannot obtain. Only the members AdManager calls. There is no video: showing the ad reports, on the
// main looper, show, video complete and close, so the app's flow runs to its end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Plays the ad over the activity; nothing happens for an activity that is finishing. */
    public void showFullScreenVideoAd(final Activity activity, TTAdConstant.RitScenes scene, String sceneDescription) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                FullScreenVideoAdInteractionListener l = listener;
                if (l == null || activity == null || activity.isFinishing()) {
                    return;
                }
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            }
        });
    }
}
