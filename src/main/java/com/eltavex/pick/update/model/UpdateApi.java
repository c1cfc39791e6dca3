/*
 * Wraps two server calls for the update flow: a version-compare request whose reply is filtered
 * before it reaches a ResponseCallback, and a status report whose reply is ignored. Both build a
 * parameter map and send it through RequestBuilder with BasePresenter's shared headers and flags.
 * They run on the Rx io scheduler and deliver on the Android main thread. requestUpdate reports
 * success only when the server answers with code 1 and also returns a version code above the one
 * installed at call time.
 */
package com.eltavex.pick.update.model;

import com.google.gson.reflect.TypeToken;
import com.sc.securityhttp.domain.ResultInfo;
import com.eltavex.base.api.ApiEndpoints;
import com.eltavex.base.base.BasePresenter;
import com.eltavex.base.common.bean.AppConfigInfo;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.base.common.http.CommonParams;
import com.eltavex.base.common.http.RequestBuilder;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ConfigHelper;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.update.bean.UpdataApkInfo;
import com.eltavex.pick.user.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class UpdateApi {

    /**
     * 获取更新数据
     * @param is_auto 是否自动更新
     */
    public static void requestUpdate(final int is_auto, final ResponseCallback callback) {
        // Captured before the request, so the reply is compared against the version that was
        // installed when the check began.
        final int versionCode = AppUtils.getVersionCode();
        Map<String, String> params = new HashMap<String, String>();
        AppConfigInfo appConfigInfo = ConfigHelper.getInstance().getAppConfigInfo(LsApplication.getInstance().getApplicationContext());
        params.put("imeil", LsApplication.mUuid);
        params.put("userid", UserManager.getInstance().getUserId());
        params.put("version_code", String.valueOf(versionCode));
        params.put("is_auto", String.valueOf(is_auto));
        // site_id and soft_id are sent only when app config is available; the other four
        // parameters are always present.
        if (appConfigInfo != null) {
            params.put("site_id", appConfigInfo.getSite_id());
            params.put("soft_id", appConfigInfo.getSoft_id());
        }

        RequestBuilder.create(LsApplication.getInstance())
                .requestWithUrl(ApiEndpoints.getInstance().getVersionCompareUrl(),
                        new TypeToken<ResultInfo<UpdataApkInfo>>() { }.getType(),
                        params,
                        BasePresenter.getHeaders(),
		                BasePresenter.isLoading,
		                BasePresenter.isRefreshing,
                        BasePresenter.isDataLoaded)
		    .subscribeOn(rx.schedulers.Schedulers.io())//设置订阅所在的线程
                    .observeOn(AndroidSchedulers.mainThread())//在主线程中处理结果
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                                if (callback != null) {
                                    callback.onFailure(-1, "请求失败，请检查网络连接状态");
                                }
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw subscriber receives Object; the cast relies on the TypeToken
                            // given above.
                            handleResponse((ResultInfo) o);
                        }

                        // Code 1 with data whose version_code exceeds versionCode calls onSuccess.
                        // Code 1 without data, or with an equal or lower version, reports -1 with
                        // the server message. Any other code passes that code and message through.
                        // For example, local 11 with server 11 fails, and server 12 succeeds.
                        public void handleResponse(ResultInfo<UpdataApkInfo> response) {
                            if (response != null) {
                                if (1 == response.getCode()) {
                                    if (response.getData() != null && response.getData().getVersion_code() > versionCode) {
                                        if (callback != null) {
                                            callback.onSuccess(response.getData());
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFailure(-1, response.getMsg());
                                        }

                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(response.getCode(), response.getMsg());
                                    }

                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(-1, "请求失败，请检查网络连接状态");
                                }

                            }
                        }
                    });
    }

    /**
     * 版本日志
     *
     * @param status 状态
     */
    public static void reportStatus(String status) {
        // Starts from the shared login parameters and adds status; String.valueOf on a null status
        // sends the text null.
        Map<String, String> params = CommonParams.loginParams();
        params.put("status", String.valueOf(status));

        RequestBuilder.create(LsApplication.getInstance())
                .requestWithUrl(ApiEndpoints.getInstance().getVersionLogUrl(),
                        new TypeToken<ResultInfo<JSONObject>>() { }.getType(),
                        params,
                        BasePresenter.getHeaders(),
                        BasePresenter.isLoading,
                        BasePresenter.isRefreshing,
                        BasePresenter.isDataLoaded)
                .subscribeOn(rx.schedulers.Schedulers.io())//设置订阅所在的线程
                .observeOn(AndroidSchedulers.mainThread())//在主线程中处理结果
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onResult((ResultInfo<JSONObject>) o);
                    }

                    public void onResult(ResultInfo<JSONObject> response) {
                    }
                });
    }
}
