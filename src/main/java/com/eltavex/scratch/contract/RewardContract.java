/*
 * Declares the one callback a reward view gets: the GoldRewardBean returned after a template
 * reward is received.
 */
package com.eltavex.scratch.contract;

import com.eltavex.scratch.base.CompleteCallbacks;
import com.eltavex.scratch.bean.GoldRewardBean;

// 领取
public interface RewardContract {

    // 视图契约
    interface RewardView extends CompleteCallbacks.OnCompleteListener {
        void templateReceiveResult(GoldRewardBean data);
    }
}
