/*
 * Declares the callbacks a scratch-card screen implements, from loading and card details through
 * the result to two separate kinds of error.
 */
package com.eltavex.scratch.contract;

import com.eltavex.scratch.base.CompleteCallbacks;
import com.eltavex.scratch.bean.ScratchDetailBean;
import com.eltavex.scratch.bean.ScratchRewardBean;

// 刮刮卡界面契约类
public interface ScratchContract {
    /**
     * Also inherits the completion callback from CompleteCallbacks.OnCompleteListener.
     */
    interface ScratchView extends CompleteCallbacks.OnCompleteListener {
        // 显示刮刮卡详情
        void showScratchDetail(ScratchDetailBean resp);

        // 显示loading
        void showLoadingView();

        // 显示结果
        void showScratchResult(ScratchRewardBean resp);

        // 显示验证失败信息 (提示)
        void showCheckError(int errorCode, String msg);

        // 显示请求错误信息
        void showRequestError(int errorCode, String msg);

    }
}
