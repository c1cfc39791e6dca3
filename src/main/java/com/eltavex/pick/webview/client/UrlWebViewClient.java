/*
 * Handles navigation for a web view whose host implements WebViewCallback and must be an Activity.
 * Cookies are synced on a background thread as each page starts. tel:, sms: and mailto: links go
 * to system apps, and other non-http schemes go to the host, the router or outside apps. http(s)
 * pages load in place with a progress indicator, and on finish progress is hidden, image click
 * listeners are added and the title is passed on.
 */
package com.eltavex.pick.webview.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltavex.base.common.UrlRouter;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.webview.WebViewCallback;
import com.eltavex.pick.webview.cookie.CookieHelper;

import java.util.Map;

/**
 * 网页加载WebViewClient
 */
public class UrlWebViewClient extends WebViewClient {

    private WebViewCallback callback;
    private android.webkit.CookieManager cookieManager;
    private Activity mActivity;

    public UrlWebViewClient(WebViewCallback callback){
        this.callback = callback;
        // The cast means a callback that is not an Activity fails here with a ClassCastException.
        mActivity = (Activity) this.callback;
        CookieSyncManager.createInstance(LsApplication.getInstance());
        cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Sync runs off the calling thread and may still be running while the page loads. The url
        // parameter is final because the anonymous Runnable captures it.
        new Thread(new Runnable() {
            @Override
            public void run() {
              CookieHelper.getInstance().syncCookies(cookieManager,url, LsApplication.getInstance());
            }
        }).start();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:") ||
                url.startsWith("sms:") || url.startsWith("mailto:")) {
            // If no app handles the link, the ActivityNotFoundException is swallowed and true is
            // still returned, so the tap does nothing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }

        } else if (isAppScheme(url)) {
            if (url.startsWith("file://")) {
                callback.loadUrl(url);
            } else if (url.startsWith("lsgame://")) {
                handleLsGameUrl(url);
            } else {
                jumpToOtherApp(url);
            }
        } else {
            callback.startProgress();
            // Progress starts first, then the base class decides whether the web view loads the
            // URL.
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {


        // The title is passed on only when non-empty.
        if(callback != null){
            callback.hideProgressBar();
            callback.addImageClickListener();
            String title = view.getTitle();
            if(!TextUtils.isEmpty(title)){
                callback.setTitle(title);
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        //如果缩放改变的大于7，判定用户增加或减少了缩放,则统一恢复到缩放100比例
        if(newScale - oldScale > 7){
            // Only a rise of more than 7 triggers this; e.g. old 0.5 and new 9.0 give (int)(0.5 /
            // 9.0 * 100) = 5.
            view.setInitialScale((int)((oldScale/newScale)*100));
        }
    }


    private boolean isAppScheme(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ((scheme != null) && !scheme.contains("http"));
    }

    /**
     * 非http链接跳转其他应用
     */
    private void jumpToOtherApp(String url) {
        // Failures are caught here, so a missing target app is printed and ignored.
        if (mActivity != null) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理lsgame://链接，type为4时不跳转
     */
    private void handleLsGameUrl(String url) {
        Map<String, String> params = UrlRouter.parseUrlParams(url);
        if (!"4".equals(params.get("type"))) {
            UrlRouter.open(url);
        }

    }
}
