/*
 * Sends a reward code to the settlement-receive endpoint and reports the outcome to the attached
 * view on the main thread. The shared loading flag drops calls made while a request is pending,
 * and it is cleared when a result arrives.
 */
package com.eltavex.scratch.presenter;

import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.base.BasePresenter;
import com.eltavex.scratch.bean.ReceiveRewardBean;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.network.ApiEngine;
import com.eltavex.scratch.contract.RewardContract;
import com.eltavex.scratch.utils.ToastUtils;
import com.sc.securityhttp.domain.ResultInfo;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RewardPresenter extends BasePresenter<RewardContract.RewardView> {

  public void receiveReward(final String rewardCode) {
    if (loading) {
      return;
    }
    loading = true;
    Map<String,String> headers = buildHeaders(CachePaths.getInstance().getSettlementReceivePath());
    headers.put("code", rewardCode);
    addSubscription(ApiEngine.create(mContext)
        .execute(CachePaths.getInstance().getSettlementReceivePath(),
            new TypeToken<ResultInfo<ReceiveRewardBean>>() {}.getType(),
            headers,
            getHeaders(), retry200, mustKey, extracted)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {
          @Override public void call(Object o) {
            handleResult((ResultInfo<ReceiveRewardBean>) o);
          }

          public void handleResult(ResultInfo<ReceiveRewardBean> resultInfo) {
            loading = false;
            if (view != null) {
              // complete() runs before any branch, so the view leaves its loading state on
              // success, on a server error and on a null result alike.
              view.complete();
              if (resultInfo != null) {
                if (resultInfo.getCode() == 1) {
                  // Code 1 with no data is treated as a message-only outcome and only shows a
                  // toast. The settlement template is read only when data is present, so getData()
                  // is never dereferenced while null.
                  if (resultInfo.getData()==null){
                    ToastUtils.showToast(resultInfo.getMsg());
                  } else {
                    view.templateReceiveResult(resultInfo.getData().getSettlement_template());
                  }
                } else {
                  // Codes other than 1 show the server's message; a null result shows a fixed
                  // network-failure text instead.
                  ToastUtils.showToast(resultInfo.getMsg());
                }
              } else {
                ToastUtils.showToast("网络请求失败，请稍后再试~");
              }
            }
          }
        }));
  }
}
