/*
 * Carries the data for one reward settlement screen: coin and money balances, the grant code and
 * amount, button labels, a countdown, a list of clickable image ads and three ad configurations
 * for native, video and splash slots. It is Parcelable, so the whole tree, including the nested
 * AdConfig objects and the SettlementAdsBean list, can pass between Android components in one
 * Parcel. writeToParcel and the Parcel constructor must agree field for field: three AdConfig
 * values first, then fourteen strings, then the typed list, an order that differs from the field
 * declarations. Every value except the nested objects is a String, so numbers such as coin counts
 * or the countdown reach callers unparsed.
 */
package com.eltavex.scratch.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

// 模板奖励数据
public class GoldRewardBean implements Parcelable {

    private String count_time; // 模板倒计时时长
    private String grant_code;// 领取奖励代码
    private String grant_coin;// 领取奖励的金币数量
    private String my_coin;// 我的金币数量
    private String my_money;// 我的钱数
    private String currency_type;// 模板类型
    private String submit_but_txt;
    private String clear_but_txt;
    /**
     * Each element is written with SettlementAdsBean's own writeToParcel and rebuilt through its
     * CREATOR; a null list survives a round trip as null.
     */
    private List<SettlementAdsBean> ad_but_list;
    private String ad_video_download_button;

    // 原生模板广告配置
    private AdConfig ad_type_config;

    // 视频广告配置
    private AdConfig video_ad_type_config;
    // 开屏广告开关
    private String screen_ad_show;

    private AdConfig screen_ad_config;// 开屏广告配置
    // 本次展示模板ID
    private String template_id;

    // 刮刮卡结束获得总金币
    private String reward_coin;
    // 刮刮卡结束结果展示文字
    private String reward_coin_txt;
    private String sub_title;

    /**
     * Leaves every field null; nothing here fills in defaults.
     */
    public GoldRewardBean() {}

    protected GoldRewardBean(Parcel in) {
        // Passing AdConfig's class loader lets readParcelable find AdConfig.CREATOR; a null
        // written by writeParcelable reads back as null.
        ad_type_config = in.readParcelable(AdConfig.class.getClassLoader());
        video_ad_type_config = in.readParcelable(AdConfig.class.getClassLoader());
        screen_ad_config = in.readParcelable(AdConfig.class.getClassLoader());
        // The fourteen strings follow in the same sequence writeToParcel uses, not the declaration
        // order, so count_time is read twelfth here.
        grant_code = in.readString();
        grant_coin = in.readString();
        my_coin = in.readString();
        my_money = in.readString();
        currency_type = in.readString();
        submit_but_txt = in.readString();
        clear_but_txt = in.readString();
        template_id = in.readString();
        reward_coin = in.readString();
        reward_coin_txt = in.readString();
        sub_title = in.readString();
        count_time = in.readString();
        ad_video_download_button = in.readString();
        screen_ad_show = in.readString();
        // The list is read last because it is written last; createTypedArrayList needs the same
        // CREATOR that the written elements belong to.
        ad_but_list = in.createTypedArrayList(SettlementAdsBean.CREATOR);
    }

    /**
     * Android finds this static CREATOR field when unparceling, including when another class calls
     * readParcelable for a GoldRewardBean.
     */
    public static final Creator<GoldRewardBean> CREATOR = new Creator<GoldRewardBean>() {
        @Override
        public GoldRewardBean createFromParcel(Parcel in) {
            return new GoldRewardBean(in);
        }

        @Override
        public GoldRewardBean[] newArray(int size) {
            return new GoldRewardBean[size];
        }
    };

    public String getCurrency_type() {
        return currency_type;
    }

    public void setCurrency_type(String currency_type) {
        this.currency_type = currency_type;
    }

    public String getGrant_code() {
        return grant_code;
    }

    public void setGrant_code(String grant_code) {
        this.grant_code = grant_code;
    }

    public String getGrant_coin() {
        return grant_coin;
    }

    public void setGrant_coin(String grant_coin) {
        this.grant_coin = grant_coin;
    }

    public String getSubmit_but_txt() {
        return submit_but_txt;
    }

    public void setSubmit_but_txt(String submit_but_txt) {
        this.submit_but_txt = submit_but_txt;
    }

    public String getClear_but_txt() {
        return clear_but_txt;
    }

    public void setClear_but_txt(String clear_but_txt) {
        this.clear_but_txt = clear_but_txt;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getMy_coin() {
        return my_coin;
    }

    public void setMy_coin(String my_coin) {
        this.my_coin = my_coin;
    }

    public String getMy_money() {
        return my_money;
    }

    public void setMy_money(String my_money) {
        this.my_money = my_money;
    }

    public String getReward_coin() {
        return reward_coin;
    }

    public void setReward_coin(String reward_coin) {
        this.reward_coin = reward_coin;
    }

    public String getReward_coin_txt() {
        return reward_coin_txt;
    }

    public void setReward_coin_txt(String reward_coin_txt) {
        this.reward_coin_txt = reward_coin_txt;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public List<SettlementAdsBean> getAd_but_list() {
        return ad_but_list;
    }

    public void setAd_but_list(List<SettlementAdsBean> ad_but_list) {
        this.ad_but_list = ad_but_list;
    }

    public String getCount_time() {
        return count_time;
    }

    public void setCount_time(String count_time) {
        this.count_time = count_time;
    }
    public String getAd_video_download_button() {
        return ad_video_download_button;
    }

    public void setAd_video_download_button(String ad_video_download_button) {
        this.ad_video_download_button = ad_video_download_button;
    }

    public AdConfig getAd_type_config() {
        return ad_type_config;
    }

    public void setAd_type_config(AdConfig ad_type_config) {
        this.ad_type_config = ad_type_config;
    }

    public AdConfig getVideo_ad_type_config() {
        return video_ad_type_config;
    }

    public void setVideo_ad_type_config(AdConfig video_ad_type_config) {
        this.video_ad_type_config = video_ad_type_config;
    }

    /**
     * Returned exactly as received; nothing in this class interprets the string as an on/off
     * switch.
     */
    public String getScreen_ad_show() {
        return screen_ad_show;
    }

    public void setScreen_ad_show(String screen_ad_show) {
        this.screen_ad_show = screen_ad_show;
    }

    public AdConfig getScreen_ad_config() {
        return screen_ad_config;
    }

    public void setScreen_ad_config(AdConfig screen_ad_config) {
        this.screen_ad_config = screen_ad_config;
    }

    @Override
    public int describeContents() {
        // Zero: neither this object nor its nested values hold file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are forwarded so nested AdConfig objects are written under the same flags as this
        // object.
        dest.writeParcelable(ad_type_config, flags);
        dest.writeParcelable(video_ad_type_config, flags);
        dest.writeParcelable(screen_ad_config, flags);
        dest.writeString(grant_code);
        dest.writeString(grant_coin);
        dest.writeString(my_coin);
        dest.writeString(my_money);
        dest.writeString(currency_type);
        dest.writeString(submit_but_txt);
        dest.writeString(clear_but_txt);
        dest.writeString(template_id);
        dest.writeString(reward_coin);
        dest.writeString(reward_coin_txt);
        dest.writeString(sub_title);
        dest.writeString(count_time);
        dest.writeString(ad_video_download_button);
        dest.writeString(screen_ad_show);
        // writeTypedList writes a length prefix (-1 for a null list) and then each element; it
        // must stay last to match the constructor.
        dest.writeTypedList(ad_but_list);
    }
}
