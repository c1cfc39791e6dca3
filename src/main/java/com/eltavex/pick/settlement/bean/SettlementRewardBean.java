/*
 * Parcelable holder for a reward code, a money string and a nested SettlementTemplateBean, written
 * and read field by field in one fixed order.
 */
package com.eltavex.pick.settlement.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SettlementRewardBean implements Parcelable {
    private String reward_code;
    private String money;
    private SettlementTemplateBean rewardTemplate;

    protected SettlementRewardBean(Parcel in) {
        //读取数据，按添加顺序
        reward_code = in.readString();
        money = in.readString();
        // The nested bean is read with its own class loader so its CREATOR can be found, and it
        // must stay third to match writeToParcel.
        rewardTemplate = in.readParcelable(SettlementTemplateBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SettlementRewardBean> CREATOR = new Creator<SettlementRewardBean>() {
        @Override
        public SettlementRewardBean createFromParcel(Parcel in) {
            //重写读取数据，按添加顺序
            return new SettlementRewardBean(in);
        }

        @Override
        public SettlementRewardBean[] newArray(int size) {
            return new SettlementRewardBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //写入数据，按定义顺序
        dest.writeString(this.reward_code);
        dest.writeString(this.money);
        dest.writeParcelable(this.rewardTemplate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
