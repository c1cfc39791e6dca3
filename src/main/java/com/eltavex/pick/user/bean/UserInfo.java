/*
 * Read-only holder for the signed-in user's data. It has getters but no setters, so its fields are
 * filled only by code that writes them directly, and any field missing from that source stays
 * null.
 */
package com.eltavex.pick.user.bean;

/**
 * The user the server returns from mini_game/login.
 */
public class UserInfo {

    /**
     * Every value is kept as a String, money and is_register included, so callers compare or parse
     * the text themselves.
     */
    private String userid;
    private String nickname;
    private String phone;
    private String avatar;
    private String usertoken;
    private String money;
    private String is_register;
    private String examine_agent;
    /**
     * Null when the binding object was never filled, so callers check it before reading the nested
     * fields.
     */
    private BindWx bind_wx;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public String getMoney() {
        return money;
    }

    public String getIs_register() {
        return is_register;
    }

    public String getExamine_agent() {
        return examine_agent;
    }

    public BindWx getBind_wx() {
        return bind_wx;
    }

    /**
     * WeChat binding: wx_bind "1" bound, "0" not bound yet (then appid and appsecret are given for
     * binding).
     */
    public static class BindWx {
        private String wx_bind;
        private String appid;
        private String appsecret;

        public String getWx_bind() {
            return wx_bind;
        }

        public String getAppid() {
            return appid;
        }

        public String getAppsecret() {
            return appsecret;
        }
    }
}
