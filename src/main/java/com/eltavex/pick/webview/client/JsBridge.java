/*
 * Exposes setJsContent to page JavaScript and forwards each type and content pair to the
 * registered JsContentCallback.
 */
package com.eltavex.pick.webview.client;

import android.webkit.JavascriptInterface;

/**
 * js与native交互接口
 */
public class JsBridge {

    private JsContentCallback jsCallback;

    public void setJsCallback(JsContentCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    @JavascriptInterface
    public void setJsContent(String type, String content){
        // jsCallback starts null, so setJsCallback must run before the page calls this.
        jsCallback.setJsContent(type, content);
    }

    public interface JsContentCallback{
        void setJsContent(String type, String content);
    }


}
