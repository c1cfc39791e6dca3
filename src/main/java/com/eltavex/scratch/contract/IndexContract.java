package com.eltavex.scratch.contract;

import com.eltavex.scratch.base.CompleteCallbacks;
import com.eltavex.scratch.bean.ScratchIndexBean;

// 首页界面契约类
public interface IndexContract {
    // 视图契约
    interface IndexView extends CompleteCallbacks.OnCompleteListener {
        // 显示刮刮卡主页数据
        void showScratchIndex(ScratchIndexBean resp);
        // 显示loadingView
        void showLoadingView();
        // 显示请求错误信息
        void showRequestError(int errCode, String msg);
    }
}
