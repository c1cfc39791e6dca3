/*
 * Wraps a single GoldRewardBean settlement template in the field settlement_template; the wrapper
 * itself is not Parcelable.
 */
package com.eltavex.scratch.bean;

public class ReceiveRewardBean {
    private GoldRewardBean settlement_template; // 领奖结束原生模板数据

    public GoldRewardBean getSettlement_template() {
        return settlement_template;
    }

    public void setSettlement_template(GoldRewardBean settlement_template) {
        this.settlement_template = settlement_template;
    }
}
