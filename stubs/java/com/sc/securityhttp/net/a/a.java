// Stand-in for com.sc.securityhttp.net.a.a of the "securityhttp" client library, which the project
// cannot obtain. The library's own shortened names are what the app calls: av(key) sets the
// library's key, j(map) its default parameters (sent with every request by SecurityHttpClient).
package com.sc.securityhttp.net.a;

import android.text.TextUtils;

import com.sc.securityhttp.domain.GoagalInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {

    private static final Map<String, String> defaultParams = new LinkedHashMap<>();

    /**
     * The app's built-in key. It becomes the library's key only while none is held, so a key the
     * server sent in an earlier run (taken up by GoagalInfo.init) stays in force.
     */
    public static void av(String key) {
        GoagalInfo info = GoagalInfo.get();
        if (TextUtils.isEmpty(info.publicKey)) {
            info.publicKey = key;
        }
    }

    /**
     * Adds the entries to the default parameters; an entry with a key already there replaces it.
     * The app calls this from two places (its own common params and the scratch SDK's), and both
     * sets stay in force.
     */
    public static void j(Map<String, String> params) {
        if (params == null) {
            return;
        }
        synchronized (defaultParams) {
            defaultParams.putAll(params);
        }
    }

    /** A copy of the default parameters, for SecurityHttpClient. */
    public static Map<String, String> defaultParams() {
        synchronized (defaultParams) {
            return new LinkedHashMap<>(defaultParams);
        }
    }
}
