// Stand-in for com.bytedance.sdk.openadsdk.TTRewardVideoAd of the ad service, which the project
// cannot obtain. Only the members AdManager calls. There is no video: showing the ad reports, on the
// main looper, show, video complete, reward verified (the slot's reward) and close, so the app's
// reward flow runs to its end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean showDownLoadBar = true;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    /** Whether the (absent) download bar would show; the placeholder has none to draw. */
    public void setShowDownLoadBar(boolean show) {
        this.showDownLoadBar = show;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in ad downloads nothing, so the listener hears at once that it is idle. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    /** Plays the ad over the activity; nothing happens for an activity that is finishing. */
    public void showRewardVideoAd(final Activity activity) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener l = listener;
                if (l == null || activity == null || activity.isFinishing()) {
                    return;
                }
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                l.onAdClose();
            }
        });
    }
}
