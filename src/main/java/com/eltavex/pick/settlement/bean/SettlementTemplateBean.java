/*
 * Parcelable reward template carrying three strings: a coin amount, HTML coin text shown by
 * GoldSettlementActivity, and a countdown length that screen parses as whole seconds.
 */
package com.eltavex.pick.settlement.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SettlementTemplateBean implements Parcelable {

    /**
     * Leaves all three fields null; GoldSettlementActivity shows such a bean without reward text
     * and with its default three-second countdown.
     */
    public SettlementTemplateBean() {
    }

    /**
     * Parcelled but exposed by no getter here.
     */
    private String reward_coin;
    private String reward_coin_txt;
    private String count_time;

    public String getReward_coin_txt() {
        return reward_coin_txt;
    }

    public String getCount_time() {
        return count_time;
    }


    /**
     * Reads the strings in the order writeToParcel writes them; reordering either side would swap
     * field values across a parcel round trip.
     */
    protected SettlementTemplateBean(Parcel in) {
        //读取数据，按添加顺序
        reward_coin = in.readString();
        reward_coin_txt = in.readString();
        count_time = in.readString();
    }

    public static final Creator<SettlementTemplateBean> CREATOR = new Creator<SettlementTemplateBean>() {
        @Override
        public SettlementTemplateBean createFromParcel(Parcel in) {
            //重写读取数据，按添加顺序
            return new SettlementTemplateBean(in);
        }

        @Override
        public SettlementTemplateBean[] newArray(int size) {
            return new SettlementTemplateBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //写入数据，按定义顺序
        dest.writeString(this.reward_coin);
        dest.writeString(this.reward_coin_txt);
        dest.writeString(this.count_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
