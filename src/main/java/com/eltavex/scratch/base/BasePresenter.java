/*
 * Holds a view of type V from attachView until detachView. RxJava subscriptions are collected in a
 * lazily created CompositeSubscription, so detachView can cancel all of them through release. The
 * application context is taken from ScratchSDK when the presenter is constructed and dropped on
 * release.
 */
package com.eltavex.scratch.base;

import android.content.Context;
import android.net.ConnectivityManager;

import com.eltavex.scratch.ScratchSDK;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter<V extends CompleteCallbacks.OnCompleteListener> {

    public static boolean retry200;
    public static boolean mustKey;
    public static boolean extracted;

    protected V view;
    protected CompositeSubscription subscriptions;
    protected ConnectivityManager connectivityManager;
    protected boolean loading = false;
    protected Context mContext;

    public BasePresenter() {
        mContext = ScratchSDK.getInstance().getApplication();
    }

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Returns a new empty HashMap on each call, whatever the path.
     */
    public Map<String, String> buildHeaders(String path) {
        return new HashMap<>();
    }

    public static Map<String, String> getHeaders() {
        return null;
    }

    protected void addSubscription(Subscription s) {
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        this.subscriptions.add(s);
    }

    public void detachView() {
        view = null;
        connectivityManager = null;
        release();
    }

    /**
     * A CompositeSubscription stays unsubscribed, so subscriptions added to it afterwards are
     * cancelled right away.
     */
    protected void release() {
        if (null != subscriptions)
            subscriptions.unsubscribe();
        mContext = null;
    }

}
