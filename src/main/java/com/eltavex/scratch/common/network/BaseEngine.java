/*
 * Runs HTTP requests through SecurityHttpClient and turns every outcome into a ResultInfo.
 * Subclasses supply the target through getUrl, which is read on the worker thread when a request
 * runs. Each execute wraps a blocking request in an Observable that does nothing until subscribed
 * and then runs on the io scheduler. A 200 response is parsed with Gson, while any other status or
 * caught exception becomes a ResultInfo with a code and message, and failures are reported through
 * ActionReporter. The secure path can refresh the server public key and repeat the request.
 */
package com.eltavex.scratch.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.eltavex.scratch.common.bean.ActionLogInfo;
import com.eltavex.scratch.common.bean.HttpLogSendBean;
import com.eltavex.scratch.common.model.ActionReporter;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.scratch.utils.Logger;
import com.sc.securityhttp.domain.GoagalInfo;
import com.sc.securityhttp.domain.ResultInfo;
import com.sc.securityhttp.net.client.SecurityHttpClient;
import com.sc.securityhttp.net.entry.Response;
import com.sc.securityhttp.utils.KeyFileUtils;
import com.sc.securityhttp.utils.PathUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseEngine<T> {
    /**
     * Used only to find the key directory when a new public key is saved.
     */
    private Context mContext;

    public BaseEngine(Context context) {
        mContext = context;
    }

    public abstract String getUrl();

    /**
     * 同步执行请求
     *
     * @param type     T的Type
     * @param params   需要传递的参数Map
     * @param headers  Header
     * @return ResultInfo 封装的数据<T>
     */
    private ResultInfo<T> doRequest(final Type type, Map<String, String> params, Map<String, String> headers, boolean retry200) {
        ResultInfo<T> resultInfo;
        int code;
        String result;
        // Read once per request, so sending, logging and reporting within this call all use the
        // same URL.
        String url = getUrl();
        try {
            Response response = SecurityHttpClient.getInstance().sendRequest(url, params, headers, retry200);
            code = response.code;
            String body = response.body;
            // A null response.response, or a null parse result (an empty body), throws a
            // NullPointerException, which handleError turns into a failure result.
            String message = response.response.message();
            if (200 == code) {
                resultInfo = parse(result = body, type, url);
            } else {
                // Prefers the HTTP status message and falls back to the body when the message is
                // empty. For example, a 404 with an empty message reports the body text.
                result = TextUtils.isEmpty(message) ? body : message;
                resultInfo = new ResultInfo<>();
                resultInfo.setCode(code);
                resultInfo.setMessage("网络请求失败，请稍后重试,错误码：" + response.code + ",错误信息：" + result);
                Logger.e("BaseEngin", "失败->错误码:" + response.code + ",描述信息:" + result + ",URL:" + url);
                reportFailure(response.code, result, url);
            }
            // Attaches the raw response object to both success and failure results.
            if (null != response.response) {
                resultInfo.setResponse(response.response);
            }
        } catch (IOException | NullPointerException e) {
            Logger.e("BaseEngin", "异常->" + e);
            resultInfo = handleError(new ResultInfo<T>(), e, url);
        }
        return resultInfo;
    }


    /**
     * There is no observeOn here, unlike the secure overload, so subscribers receive the result on
     * the io scheduler unless they switch threads themselves. Each subscription sends a new
     * request. Any error that escapes doRequest is logged and emitted as a null result, so
     * subscribers must handle null.
     */
    public Observable<ResultInfo<T>> execute(final Type type, final Map<String, String> params, final Map<String, String> headers, final boolean retry200) {
        return Observable.just("").
                map(new Func1<String, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(String o) {

                        return doRequest(type, params, headers, retry200);
                    }
                }).
                subscribeOn(Schedulers.io()).
                onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Throwable throwable) {
                        Logger.v("BaseEngin", throwable.getMessage());
                        return null;
                    }
                });
    }


    private ResultInfo<T> doRequestRetry(final Type type, Map<String, String> params, Map<String, String> headers, boolean retry200, boolean mustKey, boolean extracted) {
        ResultInfo<T> resultInfo;
        int code;
        String result;
        // Replaced with an empty map so the secure client gets non-null parameters, and the same
        // map is passed on when the request is retried.
        if (null == params) {
            params = new HashMap<>();
        }
        String url = getUrl();
        try {
            Response response = SecurityHttpClient.getInstance().sendSecureRequest(url, params, headers, retry200, mustKey, extracted);
            code = response.code;
            String body = response.body;
            String message = response.response.message();
            if (200 == code) {
                resultInfo = parse(result = body, type, url);
            } else {

                result = TextUtils.isEmpty(message) ? body : message;
                resultInfo = new ResultInfo<>();
                resultInfo.setCode(code);
                resultInfo.setMessage("网络请求失败，请稍后重试,错误码：" + response.code + ",错误信息：" + result);
                Logger.e("BaseEngin", "失败->错误码:" + response.code + ",描述信息:" + result + ",URL:" + url);
                reportFailure(code, result, url);
            }
            if (null != response.response) {
                resultInfo.setResponse(response.response);
            }


            // When retry200 is set and the server answers code -100 with a new public key, the key
            // is stored and the request is sent again recursively with the same arguments. This
            // repeats for as long as the server keeps answering that way.
            if (retry200 && handleTokenExpired(resultInfo, body)) {
                return doRequestRetry(type, params, headers, retry200, mustKey, extracted);
            }

        } catch (IOException | NullPointerException e) {
            Logger.e("BaseEngin", url + " 异常->" + e);
            resultInfo = handleError(new ResultInfo<T>(), e, url);
        }
        return resultInfo;
    }


    /**
     * The same lazy io-thread request as the plain execute, but sent via sendSecureRequest with
     * key retry. Results are delivered on the Android main thread, and errors still become a null
     * emission.
     */
    public Observable<ResultInfo<T>> execute(final Type type, final Map<String, String> params, final Map<String, String> headers,
                                      final boolean retry200, final boolean mustKey, final boolean extracted) {
        return Observable.just("").
                map(new Func1<String, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(String o) {
                        return doRequestRetry(type, params, headers, retry200, mustKey, extracted);
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Throwable throwable) {
                        Logger.v("BaseEngin", throwable.getMessage());
                        return null;
                    }
                });
    }


    /**
     * A null type falls back to a TypeToken of ResultInfo<T>. T is erased at runtime, so data is
     * filled by Gson's default object mapping rather than a concrete class. A parse exception
     * yields a ResultInfo with only the message set, which bypasses handleError and reportFailure.
     */
    private ResultInfo<T> parse(String result, Type type, String url) {
        try {
            return null == type ?
                    new Gson().fromJson(result, new TypeToken<ResultInfo<T>>() {
                    }.getType())
                    : new Gson().fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("BaseEngin", "JSON解析失败：URL:" + url + "\nCONTENT:" + result);
            ResultInfo<T> info = new ResultInfo<>();
            info.setMessage("服务端返回数据格式不匹配,请重试");
            return info;
        }
    }

    private boolean handleTokenExpired(ResultInfo<T> resultInfo, String result) {
        // -100: the server rejected the public key and sent a new one
        if (null != resultInfo && resultInfo.getCode() == -100) {
            // Parses the same body again, this time expecting a GoagalInfo payload that carries
            // the replacement key.
            ResultInfo<GoagalInfo> info = new Gson().fromJson(result, new TypeToken<ResultInfo<GoagalInfo>>() {
            }.getType());
            if (info.getData() != null && info.getData().getPublicKeyString() != null) {
                // Replaces the shared key held in memory by GoagalInfo and saves it as
                // rsa_public_key.pem in the key directory.
                GoagalInfo.get().publicKey = GoagalInfo.get().getPublicKey(info.getData().getPublicKeyString());
                Logger.v("BaseEngin", "公钥出错->" + GoagalInfo.get().publicKey);
                KeyFileUtils.saveKey(GoagalInfo.get().publicKey, PathUtils.getKeyDir(mContext), "rsa_public_key.pem");
                return true;
            }
        }
        return false;
    }

    /**
     * Without a network connection the result gets code 208 and nothing is reported. Otherwise the
     * exception type picks the code; for example, a SocketTimeoutException gives 508 and the
     * message 服务器响应超时，请稍后重试. The report carries the message without the retry suffix.
     */
    private ResultInfo<T> handleError(ResultInfo<T> resultInfo, Exception e, String url) {
        int code;
        String errorMsg = "";
        if (!AppUtils.isNetworkAvailable()) {
            code = 208;
            errorMsg = "网络未连接";
            resultInfo.setMessage(errorMsg);
            resultInfo.setCode(code);
        } else {
            if (e instanceof SocketTimeoutException) {
                code = 508;
                errorMsg = "服务器响应超时";
            } else if (e instanceof ConnectTimeoutException) {
                code = 408;
                errorMsg = "服务器请求超时";
            } else if (e instanceof JsonParseException) {
                code = 608;
                errorMsg = "json解析失败";
            } else if (e instanceof SocketException) {
                code = 308;
                errorMsg = "请求连接失败，请检查网络设置";
            } else if (e instanceof NullPointerException) {
                code = 708;
                errorMsg = "无效的请求响应体," + e.getMessage();
            } else {
                code = 208;
                errorMsg = "网络请求失败";
            }
            resultInfo.setMessage(errorMsg + "，请稍后重试");
            resultInfo.setCode(code);
            reportFailure(code, errorMsg, url);
        }
        return resultInfo;
    }

    /**
     * Wraps the code, message and URL in an HttpLogSendBean and passes it to ActionReporter under
     * action 10007.
     */
    private void reportFailure(int code, String errorMsg, String url) {
        // failures of the log upload itself are not reported
        if (!url.endsWith("ggklogs.json")) {
            ActionLogInfo info = new ActionLogInfo<>();
            HttpLogSendBean logSendBean = new HttpLogSendBean();
            logSendBean.setHttpCode(code);
            logSendBean.setMessage(errorMsg);
            logSendBean.setRequestUrl(url);
            info.setData(logSendBean);
            ActionReporter.reportAction(10007, info,url,null);
        }
    }
}
