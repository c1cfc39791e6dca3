package com.eltavex.pick.webview.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.eltavex.base.R;

/**
 * X5WebFragment's chrome client: moves the page's progress bar forward with the real loading
 * progress and runs the page's file chooser, whose answer comes back through onActivityResult.
 */
public class ChromeClientImpl extends WebChromeClient {

    /**
     * The request code for the chooser. onActivityResult ignores any other code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10001;

    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public ChromeClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Looked up through the root view, so the bar must sit in the WebView's window. Without
        // one, progress is ignored.
        View found = view.getRootView().findViewById(R.id.pb_progress);
        if (found instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) found;
            // Only forward: the fragment also animates the bar while the page starts.
            if (newProgress > progressBar.getProgress()) {
                progressBar.setProgress(newProgress);
            }
            // INVISIBLE keeps the bar's space in the layout.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser still open from before gets its empty answer first.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        // Falls back to any openable file when the params give no intent.
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        try {
            // Started from the activity, so MainActivity.onActivityResult receives the answer.
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // With no chooser available the callback is dropped and false is returned. The WebView
            // then knows no chooser was shown.
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Hands the picked file to the page; a cancelled choice gives the page null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The owning activity has to forward its results here, or the page's chooser never gets an
        // answer.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // Null for a cancelled result or a result with no data.
        Uri[] result = FileChooserParams.parseResult(resultCode, data);
        filePathCallback.onReceiveValue(result);
        // Cleared, so a later result with the same code is not delivered twice.
        filePathCallback = null;
    }
}
