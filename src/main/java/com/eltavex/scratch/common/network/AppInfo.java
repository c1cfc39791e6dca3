/*
 * Collects the device and account fields sent with requests into a new string map on each call.
 */
package com.eltavex.scratch.common.network;

import android.os.Build;
import android.text.TextUtils;

import com.eltavex.scratch.ScratchSDK;
import com.eltavex.base.utils.AppUtils;
import com.sc.securityhttp.domain.GoagalInfo;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    public static Map<String, String> getDeviceInfo() {
        Map<String, String> maps = new HashMap();
        String deviceId = AppUtils.getDeviceId(ScratchSDK.getInstance().getApplication().getApplicationContext());
        // An empty device id is sent as 0. In that same case, imeil falls back to the uid from
        // GoagalInfo.
        maps.put("device_id", TextUtils.isEmpty(deviceId) ? "0" : deviceId);
        String imeil = TextUtils.isEmpty(deviceId) ? GoagalInfo.get().getUid(ScratchSDK.getInstance().getApplication().getApplicationContext()) : deviceId;
        maps.put("imeil", imeil);
        // The brand is prefixed only when the model does not already contain it (case-sensitive).
        // Brand acme, model M1 and release 10 give acme M1 10; model acme M1 also gives acme M1
        // 10.
        String sys_version = Build.MODEL.contains(Build.BRAND) ? "" : Build.BRAND + " ";
        sys_version = sys_version + Build.MODEL + " " + Build.VERSION.RELEASE;
        maps.put("sys_version", sys_version);
        maps.put("sdk_version", String.valueOf(AppUtils.getVersionCode()));
        maps.put("androidosv", "" + Build.VERSION.SDK_INT);
        maps.put("msaoaid", "0");
        maps.put("access_key",ScratchSDK.getInstance().getAccess_key());
        maps.put("userid",ScratchSDK.getInstance().getUserid());

        return maps;
    }

}
