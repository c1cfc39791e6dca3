/*
 * Presenter base holding a Listener-typed view, the application context and a set of Rx
 * subscriptions. release clears the view and the connectivity manager, then releaseResources
 * unsubscribes and drops the context. After release, the presenter no longer has a context or a
 * view.
 */
package com.eltavex.base.base;

import android.content.Context;
import android.net.ConnectivityManager;

import com.eltavex.pick.LsApplication;

import java.util.Map;

public class BasePresenter<V extends BaseCallbacks.Listener> {

    /**
     * These three flags are static, so every presenter instance shares them.
     */
    public static boolean isDataLoaded;

    public static boolean isRefreshing;

    public static boolean isLoading;

    protected boolean released = false;

    protected Context mContext;

    protected rx.subscriptions.CompositeSubscription subscriptions;
    protected ConnectivityManager connectivityManager;

    protected V view;

    public void setView(V view) {
        this.view = view;
    }

    public BasePresenter() {
        mContext = LsApplication.getInstance();
    }

    public void release() {
        this.view = null;
        this.connectivityManager = null;
        releaseResources();
    }

    /**
     * 取消Presenter用到的资源
     */
    protected void releaseResources() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        mContext = null;
    }

    public static Map<String, String> getHeaders() {
        return null;
    }

}
