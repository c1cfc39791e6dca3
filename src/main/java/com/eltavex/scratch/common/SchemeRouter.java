/*
 * Turns URLs with the walk scheme into Activity launches. Routes registered with addRoute map a
 * type query value to an Activity class name. route parses the URL with parseParams and picks the
 * class through that map, falling back to ScratchIndexActivity when none is registered. Every
 * parsed parameter is then copied into the Intent as a string extra. All launches go through the
 * application Context that is captured when the class loads.
 */
package com.eltavex.scratch.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.ui.ScratchIndexActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * @Description: 路由直接跳转指定页面
 */
public class SchemeRouter {

    /**
     * Registered routes. Calling addRoute with a type that already exists replaces its class name.
     * The map has no locking, so registration and routing share it unsynchronized.
     */
    private static HashMap<String, String> typeClassMap = new HashMap<>();
    private static ArrayList<String> typeList = new ArrayList<>();
    /**
     * Read once when the class initializes, so ScratchSDK must already hold its Application before
     * any SchemeRouter member is first used.
     */
    private static  Context context= ScratchSDK.getInstance().getApplication();

    public static void addRoute(String type, String className) {
        typeClassMap.put(type, className);
    }

    public static String getClassName(String type) {
        return typeClassMap.get(type);
    }

    public static void openActivity(String classname){
        Intent intent=createIntent(classname);
        startActivity(intent);
    }

    public static void route(String url) {
        route(url, false, "");
    }

    public static void route(String url, boolean needCheckLogin, String content) {
        if (TextUtils.isEmpty(url)) return;
        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        if (!"walk".equalsIgnoreCase(scheme)) {
            return;
        }
        HashMap<String, String> params = parseParams(url);
        String host = u.getHost();
        String type;
        // In the jump branch, params is used only to check type, because buildIntent parses the
        // URL again itself.
        if ("jump".equalsIgnoreCase(host)) {
            type = params.get("type");
            if (!TextUtils.isEmpty(type))
                startActivity(buildIntent(url, needCheckLogin, content));
        } else if ("navigation".equalsIgnoreCase(host)) {
            // Marks the launch as coming from the navigation host; it reaches the Activity as the
            // extra intent=navigation.
            params.put("intent", "navigation");
            type = params.get("type");
            if (!TextUtils.isEmpty(type)) {
                startActivity(buildIntent(params));
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context is the Application, not an Activity.
     * The caller's Intent is modified in place.
     */
    public static void startActivity(Intent data) {
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(data);
    }


    public static Intent createIntent(String className){
        Intent intent= new Intent();
        intent.setClassName(context, className);
        return  intent;
    }

    public static Intent buildIntent(HashMap<String, String> params) {
        return buildIntent(params,context);
    }

    /**
     * Unlike the URL overload, the fallback to ScratchIndexActivity here adds no CLEAR_TOP flag.
     */
    public static Intent buildIntent(HashMap<String, String> params, Context context) {
        Intent intent = new Intent();
        String className = getClassName(params.get("type"));
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(context, className);
        }else{
            intent.setClassName(context, ScratchIndexActivity.class.getName());
        }
        for (String k : params.keySet()) {
            intent.putExtra(k, params.get(k));
        }
        return intent;
    }

    public static Intent buildIntent(String url, boolean needCheckLogin, String content) {
        Intent intent = new Intent();
        HashMap<String, String> params = parseParams(url);
        String className = getClassName(params.get("type"));
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(context, className);
        }else{
            intent.setClassName(context, ScratchIndexActivity.class.getName());
            // If ScratchIndexActivity is already running in the task, the activities above it are
            // closed so it comes back to the front instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        for (String k : params.keySet()) {
            intent.putExtra(k, params.get(k));
        }
        return intent;
    }


    public static HashMap parseParams(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uri_cl", url);
        Uri u = Uri.parse(url);
        String type = u.getQueryParameter("type");
        map.put("type", type);
        String needlogin = u.getQueryParameter("needlogin");
        if (!TextUtils.isEmpty(needlogin)) {
            map.put("needlogin", needlogin);
        }
        String urlarg = null;
        try {
            // indexOf finds the first occurrence of content anywhere in the URL, and everything
            // after it to the end is taken as the argument.
            int index = url.indexOf("content");
            if (index > -1) {
                // skip "content" and the following separator character
                urlarg = url.substring(index + 7 + 1);
                urlarg = URLDecoder.decode(urlarg, "UTF-8");
            }
            if (!TextUtils.isEmpty(urlarg)) {
                JSONObject obj = new JSONObject(urlarg);
                Iterator keys = obj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, obj.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the text is not JSON, or decoding throws, the text as it stands is kept under
            // content instead. When content ends the URL, substring throws before urlarg is set,
            // so nothing is added.
            if (!TextUtils.isEmpty(urlarg)) {
                map.put("content", urlarg);
            }
        }

        return map;

    }
}
