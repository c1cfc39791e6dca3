package com.eltavex.scratch.utils;

import android.util.Log;

/**
 * The app's logger (the app, the base library and the scratch SDK): writes to logcat with the given
 * tag. A null message is logged as "null".
 */
public class Logger {

    /**
     * Every level goes through String.valueOf, so callers may pass null without checking it first.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
