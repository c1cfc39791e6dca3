/*
 * Hosts one page in a WebView and serves as its WebViewCallback. Both clients are built with this
 * activity and so reach the progress, title, load and visibility operations below. Every load, the
 * first one and later ones, goes through loadUrl(String), which resets the progress bar first. The
 * chrome client is kept in a field because onActivityResult and onBackPressed both hand work to
 * it.
 */
package com.eltavex.pick.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.pick.webview.WebViewCallback;
import com.eltavex.pick.webview.client.UrlWebViewClient;
import com.eltavex.pick.webview.client.WebChromeClientImpl;
import com.eltavex.pick.webview.view.X5WebView;

/**
 * A web page in its own screen: title bar with back, progress bar, WebView. Opened with
 * loadUrl, or by the router (type 1) with "url" and "title" extras.
 */
public class WebViewActivity extends TopBaseActivity implements WebViewCallback {

    private X5WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private WebChromeClientImpl chromeClient;
    /**
     * A title given by the caller stays; without one the page's title is shown.
     */
    private boolean fixedTitle;

    public static void loadUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // A context that is not an Activity, such as an application or service context, has no
        // task to start into, so the new-task flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup has already finished the activity, no layout or page is set up.
        // webView and chromeClient then stay null, which onBackPressed, onActivityResult and
        // onDestroy check for.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_web_view);
        titleView = (TextView) findViewById(R.id.web_title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (X5WebView) findViewById(R.id.web_view);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chromeClient = new WebChromeClientImpl(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new UrlWebViewClient(this));

        String title = getIntent().getStringExtra("title");
        // An empty or missing title extra leaves the title to the page, through setTitle.
        fixedTitle = !TextUtils.isEmpty(title);
        if (fixedTitle) {
            titleView.setText(title);
        }
        // A missing url extra makes loadUrl return at once, so the page stays blank.
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startProgress();
        webView.loadUrl(url);
    }

    @Override
    public void startProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Lets a tap on any image of the page open that image.
     */
    @Override
    public void addImageClickListener() {
        // The script walks the img elements present at this moment and gives each a click handler
        // that sends the WebView to the image's src; images added later get no handler.
        webView.evaluateJavascript("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.location.href=this.src;};}})()", null);
    }

    @Override
    public void progressChanged(int newProgress) {
        progressBar.setProgress(newProgress);
        // At 100 or more the bar is gone; any lower value shows it again, so a following
        // navigation brings the bar back.
        if (newProgress >= 100) {
            hideProgressBar();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        if (!fixedTitle && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void hideWebView() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient == null) {
            return;
        }
        // The result goes to one of two chooser handlers, chosen by request code; other request
        // codes are left to the base class.
        if (requestCode == WebChromeClientImpl.CHOOSER_REQUEST_CODE) {
            chromeClient.handleChooserResultAboveL(data, resultCode);
        } else if (requestCode == WebChromeClientImpl.FILE_CHOOSER_REQUEST) {
            chromeClient.handleChooserResult(data, resultCode);
        }
    }

    /**
     * Back leaves full-screen video first, then goes back in the page history, then closes.
     */
    @Override
    public void onBackPressed() {
        if (chromeClient != null && chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped and both clients are detached before destroy, so no callback
            // reaches the closing activity. Nulling the field makes onBackPressed fall through to
            // the default.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
