/*
 * Declares the callbacks an exchange screen receives: account info to show, and a withdrawal
 * success carrying its response and a message.
 */
package com.eltavex.scratch.contract;

import com.eltavex.scratch.base.CompleteCallbacks;
import com.eltavex.scratch.bean.ExchangeCashBean;

// 兑换契约类
public interface ExchangeContract {
    // 视图契约
    interface ExchangeView extends CompleteCallbacks.OnCompleteListener {
        void showAcountInfo(ExchangeCashBean resp);

        void withdrawSuccess(ExchangeCashBean resp, String msg);
    }
}
