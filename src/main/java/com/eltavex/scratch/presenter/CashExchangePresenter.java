/*
 * Calls the withdrawal endpoint for one of two purposes, chosen by amount: an empty amount fetches
 * account data, and a non-empty amount submits a withdrawal. The request fields are added to the
 * map returned by buildHeaders. The result is observed on the main thread and routed to the
 * attached view. The shared loading flag is set before the request and cleared when a result
 * arrives, so a call made while one is pending is dropped.
 */
package com.eltavex.scratch.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.base.BasePresenter;
import com.eltavex.scratch.bean.ExchangeCashBean;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.network.ApiEngine;
import com.eltavex.scratch.contract.ExchangeContract;
import com.eltavex.scratch.utils.ToastUtils;
import com.sc.securityhttp.domain.ResultInfo;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 兑现金额、提现的 Presenter
 */
public class CashExchangePresenter extends BasePresenter<ExchangeContract.ExchangeView> {

  /**
   * exchange
   *
   * @param amount 兑换金额，提现时需要，首次加载页面时为空
   * @param phone 手机号，仅在 smsCode 非空时提交
   * @param type 提现方式，为空时提交 "2"
   */
  public void exchangeCash(final String amount, String phone,
      String smsCode, String type) {
    // A second call while a request is pending returns here without any view callback.
    if (loading) {
      return;
    }
    loading = true;
    Map<String,String> headers = buildHeaders(CachePaths.getInstance().getWithDrawCouponPath());
    //当amount为空时说明此时值账户信息
    if (!TextUtils.isEmpty(amount)) {
      headers.put("apply_amount", amount);
    }
    // phone is sent only together with a non-empty smsCode; a phone given alone is not submitted.
    if (!TextUtils.isEmpty(smsCode)) {
      headers.put("phone", phone);
      headers.put("code", smsCode);
    }
    // Example: a null type sends "2", while an empty string is not null and is sent as it is.
    headers.put("type", type==null?"2":type);

    addSubscription(ApiEngine.create(mContext)
        .execute(CachePaths.getInstance().getWithDrawCouponPath(),
            new TypeToken<ResultInfo<ExchangeCashBean>>() {}.getType(),
            headers,
            getHeaders(), retry200, mustKey, extracted)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {
          @Override public void call(Object o) {
            handleResult((ResultInfo<ExchangeCashBean>) o);
          }

          public void handleResult(ResultInfo<ExchangeCashBean> resultInfo) {
            // Cleared before the view check, so a new call is allowed even when no view is
            // attached.
            loading = false;
            if (view != null) {
              if (resultInfo != null) {
                // Code 1 is success, and the amount captured from the call decides which view
                // method receives the data. Any other code, or a null result, ends the view's
                // loading state through complete() and shows a toast.
                if (resultInfo.getCode() == 1) {
                  if (!TextUtils.isEmpty(amount)){
                    view.withdrawSuccess(resultInfo.getData(),amount);
                    ToastUtils.showToast(resultInfo.getMsg());
                  } else {
                    view.showAcountInfo(resultInfo.getData());
                  }
                } else {
                  view.complete();
                  ToastUtils.showToast(resultInfo.getMsg());
                }
              } else {
                view.complete();
                ToastUtils.showToast("网络请求失败，请稍后再试~");
              }
            }
          }
        }));
  }
}
