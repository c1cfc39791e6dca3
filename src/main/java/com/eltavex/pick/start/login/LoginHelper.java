/*
 * Sends the login request and delivers its single result to a caller's callback on the Android
 * main thread, storing the returned user before any callback runs.
 */
package com.eltavex.pick.start.login;

import com.google.gson.reflect.TypeToken;
import com.sc.securityhttp.domain.ResultInfo;
import com.eltavex.base.api.ApiEndpoints;
import com.eltavex.base.base.BasePresenter;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.base.common.http.CommonParams;
import com.eltavex.base.common.http.RequestBuilder;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.user.account.UserManager;
import com.eltavex.pick.user.bean.UserInfo;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class LoginHelper {

    /**
     * Stores the user through UserManager only when code is 1 and data is non-null, with or
     * without a callback; every other
     * outcome, including a null response or a transport error, reaches callback.onFailure with -1
     * or the server's code and message.
     */
    public static void login(final ResponseCallback callback) {
        // Body parameters come from CommonParams, while the headers and the three loading flags
        // come from BasePresenter statics, so this request shares that state with presenter-driven
        // requests.
        Map<String, String> map = CommonParams.loginParams();
        RequestBuilder.create(LsApplication.getInstance())
                .requestWithUrl(ApiEndpoints.getInstance().getLoginUrl(), new TypeToken<ResultInfo<UserInfo>>() {
                        }.getType(), map
                        , BasePresenter.getHeaders(), BasePresenter.isLoading, BasePresenter.isRefreshing, BasePresenter.isDataLoaded
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResultInfo<UserInfo>>() {
            @Override
            public void onCompleted() {

            }

            // A transport error carries no server code, so -1 stands in for it; with a null
            // callback the error is dropped.
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure(-1, "登录失败：请求失败，请检查网络连接状态");
                }
            }

            @Override
            public void onNext(ResultInfo<UserInfo> response) {
                handleLoginResponse(response);
            }

            // The user is stored before any callback runs, so a callback that reads UserManager
            // already sees the new user.
            public void handleLoginResponse(ResultInfo<UserInfo> response) {
                if (response != null && 1 == response.getCode() && response.getData() != null) {
                    UserManager.getInstance().updateUserInfo(response.getData());
                }
                if (callback != null) {
                    if (response != null) {
                        if (1 == response.getCode()) {// 1 登录成功
                            if (response.getData() != null) {
                                callback.onSuccess(response.getData());
                            } else {
                                // Code 1 with null data counts as a failure, and the user is not
                                // stored in that case.
                                callback.onFailure(-1, "服务器返回数据格式不正确");
                            }
                        } else {
                            // Any code other than 1 is passed through unchanged, along with the
                            // server's message.
                            callback.onFailure(response.getCode(), response.getMsg());
                        }
                    } else {
                        callback.onFailure(-1, "请求失败，请检查网络连接状态");
                    }
                }
            }
        });
    }

}
