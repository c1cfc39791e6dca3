// Stand-in for com.sc.securityhttp.net.request.HttpRequestSigner of the "securityhttp" client
// library, which the project cannot obtain. Written from its caller (HttpCommon.addHeaders, "add the
// common request headers"); SecurityHttpClient puts these headers on every request.
package com.sc.securityhttp.net.request;

import android.text.TextUtils;

import com.sc.securityhttp.domain.GoagalInfo;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class HttpRequestSigner {

    /**
     * Adds the common headers to the map: "timestamp" (Unix seconds, unless the map has one) and,
     * while the library holds a public key, "sign" = MD5 hex of timestamp + key. A null map is
     * left alone.
     */
    public static void addHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        String timestamp = headers.get("timestamp");
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            headers.put("timestamp", timestamp);
        }
        String key = GoagalInfo.get().publicKey;
        if (!TextUtils.isEmpty(key)) {
            headers.put("sign", md5(timestamp + key));
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
