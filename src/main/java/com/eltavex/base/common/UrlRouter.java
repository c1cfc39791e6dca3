package com.eltavex.base.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eltavex.pick.LsApplication;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UrlRouter {

    /**
     * Read once when the class loads and used for every intent, so startActivity must add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context = LsApplication.getInstance();

    /**
     * Both collections are shared by the whole process and only grow; addRoutes is the only code
     * here that changes them.
     */
    private static HashMap<String, String> routeMap = new HashMap<>();
    private static ArrayList<String> routeNames = new ArrayList<>();


    public UrlRouter() {
    }

    /**
     * putAll replaces the class for a key that is already present, while names are appended, so
     * repeated calls duplicate them.
     */
    public static void addRoutes(HashMap<String, String> map, ArrayList<String> names) {
        routeMap.putAll(map);
        routeNames.addAll(names);
    }

    /**
     * 通过type获取class名
     */
    public static String resolveClass(String type) {
        // Returns null for a null or unregistered type, which callers treat as "no route" through
        // TextUtils.isEmpty.
        return routeMap.get(type);
    }


    public static void open(String url) {
        openUrl(url, false, "");
    }


    /**
     * Does nothing for empty URLs, other schemes, other hosts, or when "type" is missing, empty or
     * has no route.
     * The navigation branch ignores prepare and prepareFrom.
     */
    public static void openUrl(String url, boolean prepare, String prepareFrom) {

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("lsgame".equalsIgnoreCase(scheme)) {
                //lsgame://navigation?
                HashMap paramsMap = parseUrlParams(url);
                // The parameters are parsed before the host is checked, so a lsgame URL with any
                // other host is still parsed but then ignored.
                String host = uri.getHost();
                if ("jump".equalsIgnoreCase(host)) {
                    //按url中的type封装成intent并跳转
                    String type = (String) paramsMap.get("type");
                    if (!TextUtils.isEmpty(resolveClass(type))) {
                        // buildIntentFromUrl parses the URL again instead of using paramsMap, and
                        // it does not read prepare or prepareFrom.
                        Intent intent = buildIntentFromUrl(url, prepare, prepareFrom);
                        startActivity(intent);
                    }
                } else if ("navigation".equalsIgnoreCase(host)) {
                    //标记为navigation后按参数封装成intent并跳转
                    paramsMap.put("intent", "navigation");
                    String type = (String) paramsMap.get("type");
                    if (!TextUtils.isEmpty(resolveClass(type))) {
                        // The only difference from the jump path is the added extra "intent" with
                        // the value "navigation".
                        Intent intent = intentFromParams(paramsMap);
                        startActivity(intent);
                    }
                }
            }
        }
    }


    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static Intent createIntent(String className) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        return intent;
    }

    public static Intent intentFromParams(HashMap<String, String> params) {

        return buildIntent(params, context);
    }


    /**
     * A null type, or one with no route, is still copied as an extra, with a null value.
     */
    public static Intent buildIntent(HashMap<String, String> params, Context context) {
        Intent intent = new Intent();

        String type = params.get("type");
        String className = resolveClass(type);
        // An unknown type leaves the intent without a component; openUrl does not start it.
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(context, className);
        }
        Set<String> set = params.keySet();
        Iterator<String> iterator = set.iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            intent.putExtra(key, params.get(key));
        }
        return intent;
    }


    public static Intent buildIntentFromUrl(String url, boolean prepare, String prepareFrom) {
        Intent intent = new Intent();

        HashMap<String, String> params = parseUrlParams(url);
        String type = params.get("type");
        String className = resolveClass(type);
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(context, className);
        }
        Set<String> set = params.keySet();
        Iterator<String> iterator = set.iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            intent.putExtra(key, params.get(key));
        }

        return intent;
    }


    /**
     * The map always holds "uri_cl" and "type", and "type" may be null. "needlogin" is added only
     * when non-empty. Keys from the JSON "content" come last and overwrite earlier ones, including
     * "type", which openUrl then resolves. Example: "...?type=2&content=%7B%22a%22%3A1%7D" decodes
     * to {"a":1} and adds a="1", since optString turns numbers into text.
     */
    public static HashMap parseUrlParams(String url) {
        HashMap<String, String> params = new HashMap();

        params.put("uri_cl", url);

        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");

        params.put("type", type);

        String needLogin = uri.getQueryParameter("needlogin");
        if (!TextUtils.isEmpty(needLogin)) {
            params.put("needlogin", needLogin);
        }
        String content = null;
        try {
            String contentKey = "content";
            // This matches "content" only as a query key, after "?" or "&". The +2 skips that mark
            // and the following "=", so the rest of the URL after that point is treated as the
            // JSON text.
            int contentIndex = url.indexOf("?" + contentKey + "=");
            if (contentIndex < 0) {
                contentIndex = url.indexOf("&" + contentKey + "=");
            }
            if (contentIndex > -1) {
                content = url.substring(contentIndex + contentKey.length() + 2);
                // Malformed percent escapes make decode throw, and the handler below catches it.
                content = URLDecoder.decode(content, "UTF-8");
            }

            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            }

        } catch (Exception e) {
            // Keys copied before a JSON error stay in the map. The text kept under "content" is
            // the decoded form if decoding succeeded, otherwise the raw substring.
            e.printStackTrace();
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
        }

        return params;
    }

}
