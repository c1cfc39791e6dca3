package com.eltavex.scratch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences wrapper (the app, the base library and the scratch SDK share one file).
 * init must run first (ScratchSDK.initSDK does it); getInstance before init throws.
 */
public class SpUtils {
    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * A second init replaces the instance, and with it the file that later getInstance callers
     * use; the application context is kept, never an Activity.
     */
    public static synchronized void init(Context context, String name, int mode) {
        instance = new SpUtils(context.getApplicationContext().getSharedPreferences(name, mode));
    }

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SpUtils.init has not been called");
        }
        return instance;
    }

    /**
     * Stores a value by its type (String, Integer, Long, Boolean, Float; anything else as its string);
     * null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // A null removes the key, so a later getString gives "" again.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as strings, e.g. a Double 1.5 becomes "1.5", and must be read
            // back with getString.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background; readers of this instance see the new value at
        // once.
        editor.apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * The stored string, or "" when there is none.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
