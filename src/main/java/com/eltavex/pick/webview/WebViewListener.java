/*
 * Host callbacks for load start and finish, new URLs and page titles.
 */
package com.eltavex.pick.webview;

public interface WebViewListener {

    void startLoading();

    void finishLoading();

    void loadUrl(String url);

    void setTitle(String title);
}
