/*
 * Holds one ad slot's settings (source, type, slot code, display delay and click setting) as
 * strings and lets them travel between Android components inside a Parcel. writeToParcel and the
 * Parcel constructor copy the same five fields in the same order, and that shared order is what
 * keeps a round trip intact. Getters and setters give plain access with no checks.
 */
package com.eltavex.scratch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AdConfig implements Parcelable {

    private String ad_source; // 广告来源
    private String ad_type; // 广告类型
    private String ad_code; // 广告类型对应的广告位ID
    // 延迟展示时间
    private String delayed_second = "0";
    // 广告点击事件
    private String click_ad;
    /**
     * Reads strings in exactly the order writeToParcel writes them; adding or reordering a field
     * on one side without the other shifts every later value.
     */
    protected AdConfig(Parcel in) {
        ad_source = in.readString();
        ad_type = in.readString();
        ad_code = in.readString();
        delayed_second = in.readString();
        click_ad = in.readString();
    }

    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    public AdConfig() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ad_source);
        dest.writeString(ad_type);
        dest.writeString(ad_code);
        dest.writeString(delayed_second);
        dest.writeString(click_ad);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    public String getAd_source() {
        return ad_source;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_code() {
        return ad_code;
    }

    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public String getDelayed_second() {
        return delayed_second;
    }

    public void setDelayed_second(String delayed_second) {
        this.delayed_second = delayed_second;
    }

    public String getClick_ad() {
        return click_ad;
    }

    public void setClick_ad(String click_ad) {
        this.click_ad = click_ad;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "ad_source='" + ad_source + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", ad_code='" + ad_code + '\'' +
                ", delayed_second='" + delayed_second + '\'' +
                ", click_ad='" + click_ad + '\'' +
                '}';
    }
}
