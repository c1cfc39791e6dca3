package com.eltavex.scratch.adapter;

import android.widget.ImageView;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.adapter.BaseQuickAdapter;
import com.eltavex.scratch.base.adapter.BaseViewHolder;
import com.eltavex.scratch.bean.ScratchIndexBean;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ScreenUtils;
import com.eltavex.scratch.utils.ImageLoader;

import java.util.List;

public class ScratchCardAdapter extends BaseQuickAdapter<ScratchIndexBean.CardListBean, BaseViewHolder> {
    public ScratchCardAdapter(List<ScratchIndexBean.CardListBean> data) {
        super(R.layout.sc_recycler_scratch_card_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScratchIndexBean.CardListBean item) {
        if (item == null) {
            return;
        }
        ImageView bannerImage = helper.getView(R.id.scratch_card_img);
        int width = AppUtils.getScreenWidth() - ScreenUtils.dpToPx(24.0F);
        int height;
        try {
            int img_width = Integer.parseInt(item.getImg_width());
            int img_height = Integer.parseInt(item.getImg_height());
            height = width * img_height / img_width;
        } catch (NullPointerException | NumberFormatException | ArithmeticException e) {
            height = width * 110 / 351;
        }
        bannerImage.getLayoutParams().height = height;
        ImageLoader.getInstance().load(mContext, bannerImage, item.getImg(), 0, 0);
        helper.itemView.setTag(item);
    }
}
