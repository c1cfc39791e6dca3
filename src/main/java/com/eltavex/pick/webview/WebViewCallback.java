/*
 * Page events a host screen receives: progress, title, image clicks, and hiding or showing the web
 * view.
 */
package com.eltavex.pick.webview;

public interface WebViewCallback {

    void loadUrl(String url);

    void startProgress();

    void hideProgressBar();

    void addImageClickListener();

    void progressChanged(int newProgress);

    void setTitle(String title);

    void hideWebView();

    void showWebView();
}
