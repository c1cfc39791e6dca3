/*
 * Supplies BaseEngine with the request URL. Each execute call stores its url in a field and passes
 * the remaining arguments to the matching BaseEngine execute.
 */
package com.eltavex.scratch.common.network;

import android.content.Context;

import com.sc.securityhttp.domain.ResultInfo;

import java.lang.reflect.Type;
import java.util.Map;

import rx.Observable;

/**
 * 网络请求引擎
 *
 * @param <T> 封装类型
 */
public class ApiEngine<T> extends BaseEngine<T> {
    private String url;

    public ApiEngine(Context context) {
        super(context);
    }

    public static ApiEngine instance = null;

    public static ApiEngine create(Context context) {
        return new ApiEngine(context);
    }

    /**
     * Sends no headers and uses BaseEngine's plain path, which has no key-refresh retry.
     */
    public Observable<ResultInfo<T>> execute(String url, Type type, Map<String, String> params, boolean retry200) {
        return execute(url, type, params, null, retry200);
    }


    public Observable<ResultInfo<T>> execute(String url, Type type, Map<String, String> params, Map<String, String> headers, boolean retry200) {
        // BaseEngine reads getUrl only when the returned Observable is subscribed, on the io
        // thread. Calling execute again on the same instance before then replaces the URL the
        // earlier Observable will request.
        this.url = url;
        return super.execute(type, params, headers, retry200);
    }

    public Observable<ResultInfo<T>> execute(String url, Type type, Map<String, String> params, Map<String, String> headers, boolean retry200,boolean mustKey,  boolean extracted) {
        this.url = url;
        return super.execute(type, params, headers, retry200,mustKey,extracted);
    }

    @Override
    public String getUrl() {
        return url;
    }

}
