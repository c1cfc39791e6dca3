/*
 * Drives the scratch-card screen with two requests: queryScratchDetail loads a card's detail by
 * its code, and checkScratchReward submits a reward claim. Both show the loading view first, build
 * the request map from buildHeaders, observe on the main thread, and call complete() on normal
 * completion. Detail failures go to showRequestError and claim failures go to showCheckError, so
 * the view can handle a failed load differently from a failed claim. Neither method checks the
 * loading flag; both only clear it when a result or an error arrives.
 */
package com.eltavex.scratch.presenter;

import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.base.BasePresenter;
import com.eltavex.scratch.bean.ScratchDetailBean;
import com.eltavex.scratch.bean.ScratchRewardBean;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.network.ApiEngine;
import com.eltavex.scratch.contract.ScratchContract;
import com.sc.securityhttp.domain.ResultInfo;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class ScratchPresenter extends BasePresenter<ScratchContract.ScratchView> {

  /**
   * 查询刮刮乐详情页数据
   */
  public void queryScratchDetail(String rewardCode) {
    // The loading view is shown on every call, not just the first.
    if (view != null) {
      view.showLoadingView();
    }

    Map<String, String> headers = buildHeaders(CachePaths.getInstance().getCardDetailPath());
    // The detail endpoint takes the card code under the field name "code". The claim request uses
    // "reward_code" instead.
    headers.put("code", rewardCode);

    addSubscription(ApiEngine.create(mContext)
        .execute(CachePaths.getInstance().getCardDetailPath(),
            new TypeToken<ResultInfo<ScratchDetailBean>>() {
            }.getType(),
            headers,
            getHeaders(), retry200, mustKey, extracted)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onNext(Object s) {
            handleResult((ResultInfo<ScratchDetailBean>) s);
          }

          @Override
          public void onCompleted() {
            // Runs only after a normal finish. On error, onError reports the failure and
            // complete() is not called.
            if (view != null) {
              view.complete();
            }
          }

          @Override
          public void onError(Throwable e) {
            loading = false;
            if (view != null) {
              view.showRequestError(-1, "请求失败，请检查网络连接状态");
            }
          }

          public void handleResult(ResultInfo<ScratchDetailBean> resultInfo) {
            loading = false;
            if (view != null) {
              if (resultInfo != null) {
                if (1 == resultInfo.getCode()) {
                  // Code 1 without data is reported as -2, separate from the -1 used for network
                  // errors.
                  if (resultInfo.getData() != null) {
                    view.showScratchDetail(resultInfo.getData());
                  } else {
                    view.showRequestError(-2, resultInfo.getMsg());
                  }
                } else {
                  view.showRequestError(resultInfo.getCode(), resultInfo.getMsg());
                }
              } else {
                view.showRequestError(-1, "网络请求失败");
              }
            }
          }
        }));
  }

  /**
   * 校验刮刮乐奖励
   *
   * @param rewardCode 刮刮乐奖励编码
   */
  public void checkScratchReward(String rewardCode, String lookAdVideo, String adCode) {
    if (view != null) {
      view.showLoadingView();
    }

    Map<String, String> headers = buildHeaders(CachePaths.getInstance().getCardReceivePath());
    // All three values are put into the map as given; lookAdVideo and adCode are passed through
    // without any check.
    headers.put("reward_code", rewardCode);
    headers.put("look_ad_video", lookAdVideo);
    headers.put("ad_code", adCode);

    addSubscription(ApiEngine.create(mContext).execute(CachePaths.getInstance().getCardReceivePath(),
        new TypeToken<ResultInfo<ScratchRewardBean>>() {
        }.getType(),
        headers,
        getHeaders(), retry200, mustKey, extracted)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onNext(Object s) {
            handleResult((ResultInfo<ScratchRewardBean>) s);
          }

          @Override
          public void onCompleted() {
            if (view != null) {
              view.complete();
            }
          }

          @Override
          public void onError(Throwable e) {
            loading = false;
            if (view != null) {
              view.showCheckError(-1, "请求失败，请检查网络连接状态");
            }
          }

          public void handleResult(ResultInfo<ScratchRewardBean> resultInfo) {
            loading = false;
            if (view != null) {
              if (resultInfo != null) {
                if (1 == resultInfo.getCode()) {
                  // Unlike the detail request, a success code with no data is reported here as -1,
                  // the same code used for network errors.
                  if (resultInfo.getData() != null) {
                    view.showScratchResult(resultInfo.getData());
                  } else {
                    view.showCheckError(-1, resultInfo.getMsg());
                  }
                } else {
                  // Other server codes are passed through to showCheckError together with the
                  // server message.
                  view.showCheckError(resultInfo.getCode(), resultInfo.getMsg());
                }
              } else {
                view.showCheckError(-1, "网络请求失败");
              }
            }
          }
        }));
  }

}
