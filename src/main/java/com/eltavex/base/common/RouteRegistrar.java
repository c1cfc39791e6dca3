/*
 * Keeps a fixed table from type strings to activity class names and, when init is called, merges
 * it into the UrlRouter routes along with a name list that stays empty.
 */
package com.eltavex.base.common;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteRegistrar {

    private static HashMap<String, String> routeMap = new HashMap<>();
    private static ArrayList<String> routeNames;

    static {

        routeMap.put("0", "com.eltavex.pick.start.ui.MainActivity");
        routeMap.put("1", "com.eltavex.pick.webview.ui.WebViewActivity");
        routeMap.put("2", "com.eltavex.scratch.ui.CashExchangeActivity");
        routeNames = new ArrayList<>();
    }

    /**
     * This must run before any lsgame URL is opened, because UrlRouter starts with empty maps and
     * resolves no type until then.
     */
    public static void init() {
        UrlRouter.addRoutes(routeMap, routeNames);
    }
}
