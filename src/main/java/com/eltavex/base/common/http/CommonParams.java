/*
 * Builds a fresh request parameter map on each call: device and app identity first, then site and
 * node fields taken from the stored app config, or fallbacks when no config exists. loginParams
 * adds the user's token and id on top of this. Because each map is new, callers may add entries
 * without affecting other requests.
 */
package com.eltavex.base.common.http;

import android.os.Build;
import android.text.TextUtils;

import com.eltavex.base.common.bean.AppConfigInfo;
import com.eltavex.base.manager.AppInfoManager;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ConfigHelper;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.user.account.UserManager;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    public static Map<String, String> baseParams() {
        Map<String, String> param = new HashMap<String, String>();

        param.put("equipment", UserManager.getInstance().getImei());//手机唯一标识
        param.put("imeil", com.sc.securityhttp.domain.GoagalInfo.get().getUid(LsApplication.getInstance()));
        // The brand is left out when the model already contains it, and the check is
        // case-sensitive. For example, brand "X", model "X 10" and release "12" give "X 10 12",
        // while model "M1" gives "X M1 12".
        String sysVersion = (Build.MODEL.contains(Build.BRAND) ? "" : Build.BRAND + " ") + Build.MODEL + " " + Build.VERSION.RELEASE;
        param.put("sys_version", sysVersion);
        param.put("agent_id", "0");//分发渠道 内置0
        param.put("app_name", AppInfoManager.getInstance().getAppName());//APP名称
        param.put("app_version", String.valueOf(AppUtils.getVersionCode()));//版本号
        param.put("package_name", AppUtils.getPackageName());//包名
        AppConfigInfo appConfigInfo = ConfigHelper.getInstance().getAppConfigInfo(
                LsApplication.getInstance());
        // Only this branch sets share_userid. Without a config, soft_id is "0", the node fields
        // are empty and site_id comes from ConfigHelper.getSiteId.
        if (appConfigInfo != null) {
            param.put("site_id", appConfigInfo.getSite_id());//站点id
            param.put("soft_id", appConfigInfo.getSoft_id());
            param.put("node_id", appConfigInfo.getNode_id());
            param.put("node_url", appConfigInfo.getNode_url());
            param.put("share_userid", appConfigInfo.getUser_id());

        } else {
            param.put("site_id", ConfigHelper.getInstance().getSiteId(
                    LsApplication.getInstance()));
            param.put("soft_id", "0");
            param.put("node_id", "");
            param.put("node_url", "");

        }
        return param;
    }



    public static Map<String, String> loginParams() {
        Map<String, String> param = baseParams();
        // The token and user id are added only when they are non-empty, so a logged-out request
        // lacks these keys rather than sending empty values.
        if (!TextUtils.isEmpty(UserManager.getInstance().getLoginToken())) {
            param.put("login_token", UserManager.getInstance().getLoginToken());
        }
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            param.put("userid", UserManager.getInstance().getUserId());
        }
        return param;
    }

}
