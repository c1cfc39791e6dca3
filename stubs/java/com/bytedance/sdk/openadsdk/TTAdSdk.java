// Stand-in for com.bytedance.sdk.openadsdk.TTAdSdk of the ad service, which the project cannot
// obtain. Only init and getAdManager (TTAdInitializer, AdManager).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static volatile TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    /** Takes the app's config; until this has run, every ad load answers with an error. */
    public static void init(Context context, TTAdConfig adConfig) {
        if (context == null || adConfig == null) {
            throw new IllegalArgumentException("TTAdSdk.init needs a context and a config");
        }
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    static boolean isInitialized() {
        return config != null;
    }
}
