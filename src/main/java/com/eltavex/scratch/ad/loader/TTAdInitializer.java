package com.eltavex.scratch.ad.loader;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdInitializer {
    private static boolean hasInit = false;

    public static void init(Context context){
        initTTSdk(context);
    }

    private static void initTTSdk(Context context){
        if(!hasInit){
            TTAdSdk.init(context, buildTTAdConfig(context));
            hasInit = true;
        }

    }

    private static TTAdConfig buildTTAdConfig(Context context){
        return new TTAdConfig.Builder()
                .appId(AdSettings.getInstance().getAppId())
                .useTextureView(true)
                .appName(AdSettings.getInstance().getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(false).build();
    }
}
