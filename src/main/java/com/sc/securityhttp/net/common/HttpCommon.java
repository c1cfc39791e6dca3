/*
 * Static helpers for request setup: addHeaders passes the caller's header map to
 * HttpRequestSigner, and setPublicKey stores a key on the object returned by GoagalInfo.get(),
 * where later code can read it.
 */
package com.sc.securityhttp.net.common;

import com.sc.securityhttp.domain.GoagalInfo;
import com.sc.securityhttp.net.request.HttpRequestSigner;

import java.util.Map;

import okhttp3.MediaType;

public class HttpCommon {
    public static final MediaType htmlMediaType = MediaType.parse("text/html");
    /**
     * 添加公共请求的头部
     */
    public static void addHeaders(Map<String,String> headers) {
        HttpRequestSigner.addHeaders(headers);
    }
    public static void setPublicKey(String publicKey){
        GoagalInfo.get().publicKey = publicKey;
    }
}
