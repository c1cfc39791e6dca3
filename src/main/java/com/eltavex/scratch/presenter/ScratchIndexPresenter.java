/*
 * Loads the scratch-card index data and hands it to the attached view on the main thread, or hands
 * over an error with a code. The loading view appears only when isFirstTime is true. Error codes
 * follow one scheme: -1 for a transport failure or a null result, -2 for a success code without
 * data, and the server's own code otherwise.
 */
package com.eltavex.scratch.presenter;

import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.base.BasePresenter;
import com.eltavex.scratch.bean.ScratchIndexBean;
import com.eltavex.scratch.cache.CachePaths;
import com.eltavex.scratch.common.network.ApiEngine;
import com.eltavex.scratch.contract.IndexContract;
import com.sc.securityhttp.domain.ResultInfo;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class ScratchIndexPresenter extends BasePresenter<IndexContract.IndexView> {

  /**
   * 加载刮刮乐首页数据
   */
  public void loadData(boolean isFirstTime) {
    // When isFirstTime is false, no loading view is shown, but complete() is still called when the
    // stream finishes normally.
    if (view != null && isFirstTime) {
      view.showLoadingView();
    }
    Map<String, String> headers = buildHeaders(CachePaths.getInstance().getCardIndexPath());
    addSubscription(ApiEngine.create(mContext).execute(CachePaths.getInstance().getCardIndexPath(),
        new TypeToken<ResultInfo<ScratchIndexBean>>() {
        }.getType(),
        headers,
        getHeaders(), retry200, mustKey, extracted)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
          @Override public void onNext(Object s) {
            handleResult((ResultInfo<ScratchIndexBean>) s);
          }

          // In RxJava 1, onCompleted and onError are exclusive, so complete() runs only on the
          // normal path. A failure is reported through showRequestError instead.
          @Override public void onCompleted() {
            if (view != null) {
              view.complete();
            }
          }

          @Override public void onError(Throwable e) {
            loading = false;
            if (view != null) {
              view.showRequestError(-1, "请求失败，请检查网络连接状态");
            }
          }

          public void handleResult(ResultInfo<ScratchIndexBean> resultInfo) {
            loading = false;
            if (view != null) {
              if (resultInfo != null) {
                // Example: code 1 with null data reports -2 with the server message, which keeps
                // it apart from the -1 used for network failures.
                if (1 == resultInfo.getCode()) {
                  if (resultInfo.getData() != null) {
                    view.showScratchIndex(resultInfo.getData());
                  } else {
                    view.showRequestError(-2,resultInfo.getMsg());
                  }
                } else {
                  view.showRequestError(resultInfo.getCode(),resultInfo.getMsg());
                }
              } else {
                view.showRequestError(-1, "网络请求失败");
              }
            }
          }
        }));
  }
}
