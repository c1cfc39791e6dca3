// Stand-in for com.bytedance.sdk.openadsdk.TTAdNative of the ad service, which the project cannot
// obtain. Only the loads and listener interfaces AdManager uses. Every load answers later on the
// main looper: with an error when the SDK was not initialised or the slot has no code id, else with
// stand-in ads whose view is a plain placeholder.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    /** Error code of a load the stand-in cannot answer with an ad. */
    private static final int ERROR_LOAD = -1;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                String problem = problemWith(slot);
                if (problem != null) {
                    listener.onError(ERROR_LOAD, problem);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                String problem = problemWith(slot);
                if (problem != null) {
                    listener.onError(ERROR_LOAD, problem);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    /**
     * The answer comes at once on the main looper, well inside timeoutMillis, so onTimeout is not
     * reached.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                String problem = problemWith(slot);
                if (problem != null) {
                    listener.onError(ERROR_LOAD, problem);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    /** As many ads as the slot asks for (at least one). */
    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                String problem = problemWith(slot);
                if (problem != null) {
                    listener.onError(ERROR_LOAD, problem);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                int count = Math.max(1, slot.adCount);
                for (int i = 0; i < count; i++) {
                    ads.add(new TTNativeExpressAd(context, slot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    private static String problemWith(AdSlot slot) {
        if (!TTAdSdk.isInitialized()) {
            return "TTAdSdk.init has not run";
        }
        if (slot == null || TextUtils.isEmpty(slot.codeId)) {
            return "the ad slot has no code id";
        }
        return null;
    }
}
