package com.eltavex.scratch.adapter;

import android.text.TextUtils;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.adapter.BaseQuickAdapter;
import com.eltavex.scratch.base.adapter.BaseViewHolder;
import com.eltavex.scratch.bean.ExchangeCashBean;

import java.util.List;

public class ExchangeCashAdapter extends BaseQuickAdapter<ExchangeCashBean.NormalNewBean, BaseViewHolder> {
    private int selectedPosition = 0;
    private String selectedMoney = "";
    private String bind_phone;

    public ExchangeCashAdapter(List<ExchangeCashBean.NormalNewBean> data) {
        super(R.layout.sc_exchange_cash_money_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeCashBean.NormalNewBean item) {
        if (item == null || TextUtils.isEmpty(item.getMoney())) {
            return;
        }
        helper.setText(R.id.item_money, "¥" + item.getMoney())
                .setText(R.id.item_money_desc, item.getLabel_txt());

        if (helper.getAdapterPosition() == selectedPosition) {
            selectedMoney = item.getMoney();
            bind_phone = item.getBind_phone();
            helper.getView(R.id.item_rootview).setSelected(true);
        } else {
            helper.getView(R.id.item_rootview).setSelected(false);
        }
    }

    @Override
    protected void convertPayloads(BaseViewHolder helper, ExchangeCashBean.NormalNewBean item, List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        if (helper.getAdapterPosition() == selectedPosition) {
            selectedMoney = item.getMoney();
            bind_phone = item.getBind_phone();
            helper.getView(R.id.item_rootview).setSelected(true);
        } else {
            helper.getView(R.id.item_rootview).setSelected(false);
        }
    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        selectedMoney = getItem(selectedPosition).getMoney();
    }

    public String getSelectedMoney() {
        return selectedMoney;
    }
}
