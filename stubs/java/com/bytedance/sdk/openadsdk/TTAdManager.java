// Stand-in for com.bytedance.sdk.openadsdk.TTAdManager of the ad service, which the project cannot
// obtain. Only createAdNative (AdManager).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /** A loader whose ads build their placeholder views with the given context. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
