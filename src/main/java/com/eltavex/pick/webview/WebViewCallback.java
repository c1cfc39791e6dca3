package com.eltavex.pick.webview;

public interface WebViewCallback {

    void loadUrl(String url);

    void startProgress();

    void hindProgressBar();

    void addImageClickListener();

    void progressChanged(int newProgress);

    void setTitle(String title);

    void hindWebView();

    void showWebView();
}
