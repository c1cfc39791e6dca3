/*
 * Keeps the signed-in user's profile in one shared instance and mirrors most fields into SpUtils
 * storage so they survive restarts. updateUserInfo takes a server UserInfo and pushes each field
 * through its setter, which writes memory and storage together. The getters for id, token and oaid
 * fall back to storage when the in-memory copy is empty, and isLoggedIn and getImei build on those
 * getters.
 */
package com.eltavex.pick.user.account;

import android.text.TextUtils;

import com.sc.securityhttp.domain.GoagalInfo;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.scratch.utils.SpUtils;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.user.bean.UserInfo;
import com.eltavex.scratch.ScratchSDK;

/**
 * 用户信息管理
 */
public class UserManager {
    public final static String TAG = UserManager.class.getSimpleName();

    private String is_register;
    private String examine_agent;

    private String userId = "";

    private String nickname = "";

    private String phoneNum = "";

    private String avatar = "";

    private String loginToken = "";

    private String bindWx = "";
    private String money;

    private String oaid;

    private static volatile UserManager instance;

    /**
     * Locks on the class on every call, then creates the instance on first use, so at most one
     * instance is made across threads.
     */
    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
        }
        return instance;
    }

    /**
     * 更新用户信息
     *
     * @param userInfo 服务器返回的用户信息
     */
    public void updateUserInfo(UserInfo userInfo) {
        setUserId(userInfo.getUserid());
        // The same id is also handed to ScratchSDK.
        ScratchSDK.getInstance().setUserid(userInfo.getUserid());
        setNickname(userInfo.getNickname());
        setPhoneNum(userInfo.getPhone());
        setAvatar(userInfo.getAvatar());
        setExamine_agent(userInfo.getExamine_agent());
        // A response with an empty token keeps the stored one instead of clearing it.
        if (!TextUtils.isEmpty(userInfo.getUsertoken())){
            setLoginToken(userInfo.getUsertoken());
        }
        if (userInfo.getBind_wx() != null) {
            setBindWx(userInfo.getBind_wx().getWx_bind());

            // Only when the bind status is "0" are the appid and appsecret from the response saved
            // to storage.
            if ("0".equals(userInfo.getBind_wx().getWx_bind())) {
                SpUtils.getInstance().put("bind_wx_appsecret",
                        userInfo.getBind_wx().getAppsecret());
                SpUtils.getInstance().put("bind_wx_appid",
                        userInfo.getBind_wx().getAppid());
            }

        }
        // An is_register of "1" stamps the current time in milliseconds under wz_regist_time; any
        // other value leaves an earlier stamp in place.
        if ("1".equals(userInfo.getIs_register())){
            SpUtils.getInstance().putLong("wz_regist_time",System.currentTimeMillis());
        }
        is_register = userInfo.getIs_register();
        // money stays in memory only and is not written to storage, so after a restart getMoney
        // returns null until the next update.
        setMoney(userInfo.getMoney());
    }

    public String getOaid() {
        // Storage is read only while the cached value is empty; the "0" fallback below is never
        // cached, so a missing oaid is looked up again on each call.
        if (TextUtils.isEmpty(oaid))
            oaid = SpUtils.getInstance().getString("oaid");
        return TextUtils.isEmpty(oaid) ? "0" : oaid;
    }

    /**
     * 获取用户id
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId))
            userId = SpUtils.getInstance().getString("user_id");
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        SpUtils.getInstance().put("user_id", userId);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        SpUtils.getInstance().put("nickname", nickname);
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        SpUtils.getInstance().put("phone_num", this.phoneNum);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        SpUtils.getInstance().put("avatar", avatar);
    }

    public String getLoginToken() {

        if (TextUtils.isEmpty(loginToken))
            loginToken = SpUtils.getInstance().getString("login_token");

        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        SpUtils.getInstance().put("login_token", loginToken);
    }

    public void setBindWx(String bindWx) {
        this.bindWx = bindWx;
        SpUtils.getInstance().put("bind_wx",bindWx);
    }

    public String getMoney() {

        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setExamine_agent(String examine_agent) {
        this.examine_agent = examine_agent;
        SpUtils.getInstance().put("examine_agent",this.examine_agent);
    }

    public boolean isLoggedIn() {
        // Needs both an id and a token, and each getter tries storage before giving up.
        return !TextUtils.isEmpty(getUserId()) && !(TextUtils.isEmpty(getLoginToken()));
    }

    public String getImei() {

        String deviceID = AppUtils.getDeviceId(LsApplication.getInstance().getApplicationContext());
        Logger.d(TAG,"getImei-->deviceID:"+deviceID);
        // Falls back in order: device id, then oaid, then GoagalInfo's uid, with empty or "0"
        // counting as missing. E.g. device id "0" and no stored oaid: getOaid returns "0", so the
        // uid is returned.
        if (TextUtils.isEmpty(deviceID) || deviceID.equals("0"))
            deviceID = getOaid();
        return TextUtils.isEmpty(deviceID) || deviceID.equals("0")
                ? GoagalInfo.get().getUid(LsApplication.getInstance().getApplicationContext()) : deviceID;
    }

}
