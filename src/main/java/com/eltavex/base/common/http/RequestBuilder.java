/*
 * Lets a request choose its endpoint at call time. requestWithUrl stores the URL and delegates to
 * BaseEngine.execute with the signing, time-check and cache flags, and getUrl hands the stored URL
 * back to the base class.
 */
package com.eltavex.base.common.http;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;

import rx.Observable;

public class RequestBuilder<T> extends com.eltavex.scratch.common.network.BaseEngine<T> {

    public static RequestBuilder instance;
    private String url;

    public RequestBuilder(Context context) {
        super(context);
    }

    /**
     * Each call returns a new builder; this does not assign the static instance field.
     */
    public static RequestBuilder create(Context context) {
        return new RequestBuilder<>(context);
    }

    public Observable<com.sc.securityhttp.domain.ResultInfo<T>> requestWithUrl(String url,
                                               Type type,
                                               Map<String, String> param,
                                               Map<String, String> header,
                                               boolean check_sign,
                                               boolean check_time,
                                               boolean do_cache) {
        // The URL must be stored before execute, since the base class reads it through getUrl.
        // Reusing one builder for several URLs overwrites it.
        this.url = url;
        return super.execute(type, param, header, check_sign, check_time, do_cache);
    }

    /**
     * Returns null until requestWithUrl has stored a URL.
     */
    @Override
    public String getUrl() {
        return url;
    }
}
