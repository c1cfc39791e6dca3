/*
 * Same shape as ReceiveRewardBean: one GoldRewardBean held in settlement_template, with no
 * parceling of its own.
 */
package com.eltavex.scratch.bean;

// 刮刮卡奖励结果数据
public class ScratchRewardBean {
    private GoldRewardBean settlement_template;// 结算模板数据

    public GoldRewardBean getSettlement_template() {
        return settlement_template;
    }

    public void setSettlement_template(GoldRewardBean settlement_template) {
        this.settlement_template = settlement_template;
    }
}
