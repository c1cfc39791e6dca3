/*
 * Serves a WebViewActivity host with full-screen video, load progress, titles and image picking
 * for file inputs. onShowCustomView and onHideCustomView pair up around the single customView
 * field. The first lays the player view over the window in landscape, and the second removes it
 * and returns to portrait. onShowFileChooser stores the page's callback and starts a chooser, and
 * the activity must pass the result back through handleChooserResultAboveL, which answers the page
 * once and clears the stored callback.
 */
package com.eltavex.pick.webview.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.eltavex.base.R;
import com.eltavex.pick.webview.WebViewCallback;
import com.eltavex.pick.webview.ui.WebViewActivity;

/**
 * WebChromeClient实现类
 */
public class WebChromeClientImpl extends WebChromeClient {

    private WebViewCallback callback;
    private WebViewActivity activity;
    private CustomViewCallback customViewCallback;
    private View customView;
    private View videoLoadingView;
    //文件选择的请求码
    public static int FILE_CHOOSER_REQUEST = 1;
    public static int CHOOSER_REQUEST_CODE = 2;

    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;

    private String title = "";

    /**
     * The callback must also be a WebViewActivity, which supplies orientation, the window and
     * activity results.
     */
    public WebChromeClientImpl(WebViewCallback callback){
        this.callback = callback;
        activity = (WebViewActivity)callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        //设置全屏播放
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Orientation and hiding run before the check below, so they also happen when a second
        // view is refused.
        callback.hideWebView();
        if(customView != null){
            // This is the parameter, not the field: the new view is dismissed at once and the one
            // already shown stays.
            customViewCallback.onCustomViewHidden();
            return;
        }
        customView = view;
        this.customViewCallback = customViewCallback;
        // The player's full-screen view goes over the whole window.
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
    }

    @Override
    public void onHideCustomView() {

        // With no view showing there is nothing to undo, so a second call does nothing.
        if(customView == null){
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);
        ((ViewGroup) customView.getParent()).removeView(customView);
        // Cleared before the callbacks run, so isCustomViewShowing reports false from here on.
        customView = null;

        customViewCallback.onCustomViewHidden();
        callback.showWebView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on first request, and the same view is returned afterwards.
        if(videoLoadingView == null){
            videoLoadingView = LayoutInflater.from(activity).inflate(R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.progressChanged(newProgress);
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null && !view.getUrl().contains(title)) {
            callback.setTitle(title);
            this.title = title;
        }
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        //5.0+
        launchFileChooser(filePathCallback);
        // true tells the web view the app will answer filePathCallback itself.
        return true;
    }


    private void launchFileChooser(ValueCallback<Uri []> uploadMsgAboveL){

        // Only the latest callback is kept; a second chooser before a result replaces the first.
        uploadMessageAboveL = uploadMsgAboveL;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
        // Uses CHOOSER_REQUEST_CODE (2), so the activity's result handler must match that code.
        activity.startActivityForResult(chooserIntent, CHOOSER_REQUEST_CODE);
    }


    public void handleChooserResult(Intent data,int resultCode) {
        if(uploadMessage == null){
            return;
        }
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }


    public void handleChooserResultAboveL(Intent data,int resultCode) {
        if(uploadMessageAboveL == null){
            return;
        }
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if(result != null){
            uploadMessageAboveL.onReceiveValue(new Uri[]{result});
        }else{
            uploadMessageAboveL.onReceiveValue(new Uri[]{});
        }
        // Cleared so a later result without a new chooser is ignored.
        uploadMessageAboveL = null;
    }
}
