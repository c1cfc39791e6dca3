/*
 * Describes one clickable image ad: picture address, display size, jump target, and the grant code
 * and coin amount tied to clicking it. Instances pass between Android components through a Parcel,
 * and GoldRewardBean carries them as a typed list; writeToParcel and the Parcel constructor copy
 * the six strings in one fixed order that both must keep.
 */
package com.eltavex.scratch.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 原生模版游戏图标数据类
public class SettlementAdsBean implements Parcelable {

    private String img_url; // 广告图
    /**
     * Width and height are kept as strings, and nothing here checks that they are numeric before a
     * caller sizes a view with them.
     */
    private String width; // 广告图展示宽度
    private String height; // 广告图展示高度
    private String jump_url; // 广告图点击跳转地址，跳转链接
    private String grant_code; // 点击广告领取奖励code
    private String grant_coin; // 点击广告领取奖励金币数量

    /**
     * The only declared constructor, so outside this package and its subclasses the class cannot
     * be built with new; fields are read in the exact order writeToParcel writes them.
     */
    protected SettlementAdsBean(Parcel in) {
        img_url = in.readString();
        width = in.readString();
        height = in.readString();
        jump_url = in.readString();
        grant_code = in.readString();
        grant_coin = in.readString();
    }

    /**
     * GoldRewardBean passes this CREATOR to createTypedArrayList to rebuild its ad list.
     */
    public static final Creator<SettlementAdsBean> CREATOR = new Creator<SettlementAdsBean>() {
        @Override
        public SettlementAdsBean createFromParcel(Parcel in) {
            return new SettlementAdsBean(in);
        }

        @Override
        public SettlementAdsBean[] newArray(int size) {
            return new SettlementAdsBean[size];
        }
    };

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_url);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(jump_url);
        dest.writeString(grant_code);
        dest.writeString(grant_coin);
    }

}
