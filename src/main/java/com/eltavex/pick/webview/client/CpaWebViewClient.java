/*
 * Steers navigation in a web view whose host implements WebViewListener. Cookies are synced before
 * each page starts. tel:, sms: and mailto: links go to system apps, and other non-http schemes go
 * to the host, the router or outside apps. http(s) pages load in place after the host is told
 * loading began, and on finish the host gets completion and the title.
 */
package com.eltavex.pick.webview.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltavex.base.common.UrlRouter;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.webview.WebViewListener;
import com.eltavex.pick.webview.cookie.CookieHelper;

/**
 * cpa webview client
 */
public class CpaWebViewClient extends WebViewClient {

    private WebViewListener callback;
    private android.webkit.CookieManager cookieManager;
    private Activity mActivity;


    /**
     * mActivity is set only when the listener is itself an Activity, and it is what starts intents
     * for phone, message, mail and outside-app links.
     */
    public CpaWebViewClient(WebViewListener callback) {

        if (callback instanceof Activity)
            mActivity = (Activity) callback;
        this.callback = callback;
        CookieSyncManager.createInstance(LsApplication.getInstance());
        cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cookies for this URL are synced on the calling thread, before the base class is told the
        // page started.
        CookieHelper.getInstance().syncCookies(cookieManager,url, LsApplication.getInstance());
        super.onPageStarted(view, url, favicon);
        Logger.d("CpaWebViewClient","onPageStarted:"+url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("tel:") ||
                url.startsWith("sms:") || url.startsWith("mailto:")) {
            // Any RuntimeException from starting the intent, such as no app to handle it, is
            // printed and the base method called. Its result is ignored and true is still
            // returned.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
                super.shouldOverrideUrlLoading(view, url);
            }

        } else if (isAppScheme(url)) {
            try {
                if (url.startsWith("file://")) {
                    callback.loadUrl(url);
                } else if (url.startsWith("lsgame://")) {
                    handleLsGameUrl(url);
                } else {
                    jumpToOtherApps(url);
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
                super.shouldOverrideUrlLoading(view, url);
            }

        } else {
            Logger.d("CpaWebViewClient","url:"+url);
            callback.startLoading();
            return false;
        }
        // true means the web view does not load the URL itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(callback != null){
            callback.finishLoading();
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
            // Only a rise of more than 7 triggers this; e.g. old 1.0 and new 8.5 give (int)(1.0 /
            // 8.5 * 100) = 11 as the initial scale.
            view.setInitialScale((int)((oldScale/newScale)*100));
        }
    }

    /**
     * A URL with no scheme, or with a scheme containing "http" (http, https), is not an app
     * scheme.
     */
    private boolean isAppScheme(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ((scheme != null) && !scheme.contains("http"));
    }

    /**
     * 非http链接跳转其他应用
     */
    private void jumpToOtherApps(String url) throws RuntimeException {
        Logger.d("CpaWebViewClient","jumpToOtherApps-->jumpurl:"+url);
        // Without an Activity the link is dropped. FLAG_ACTIVITY_NEW_TASK starts the target in its
        // own task, and failures propagate to the caller's catch.
        if (mActivity != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 处理lsgame://链接
     */
    private void handleLsGameUrl(String url) {
        UrlRouter.open(url);
    }

}
