package com.eltavex.pick.webview.cookie;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.eltavex.pick.user.account.UserManager;

/**
 * Puts the signed-in user into the WebView's cookies for the page being loaded, so the page's
 * requests carry the user.
 */
public class CookieHelper {

    private static CookieHelper instance;

    public static synchronized CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }
        return instance;
    }

    private CookieHelper() {
    }

    /**
     * Does nothing for an empty URL or when no user is signed in.
     */
    public void syncCookies(CookieManager cookieManager, String url, Context context) {
        // A null cookie manager also leaves the cookies untouched.
        if (cookieManager == null || TextUtils.isEmpty(url)) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        String userId = userManager.getUserId();
        String loginToken = userManager.getLoginToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(loginToken)) {
            return;
        }
        // Cookies are accepted before they are set.
        cookieManager.setAcceptCookie(true);
        // Each cookie goes in its own call, because setCookie takes one name=value pair.
        cookieManager.setCookie(url, "userid=" + userId);
        cookieManager.setCookie(url, "login_token=" + loginToken);
        // flush writes cookies to storage from API 21. Before that, CookieSyncManager does the
        // syncing and needs createInstance first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
