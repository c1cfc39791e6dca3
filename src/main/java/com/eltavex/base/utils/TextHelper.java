/*
 * Provides a lazily created singleton whose only shown operation turns null or empty strings into
 * "". getInstance takes the class lock on every call, not only on first creation.
 */
package com.eltavex.base.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class TextHelper {

    private static volatile TextHelper instance;
    private long timestamp = 0;
    private final DecimalFormat decimalFormat = new DecimalFormat();
    private final Pattern tagPattern = Pattern.compile("#[^#]+#");
    public float[] values = null;

    public static TextHelper getInstance() {
        synchronized (TextHelper.class) {
            if (instance == null) {
                instance = new TextHelper();
            }

            return instance;
        }
    }

    public String nullToEmpty(String inString) {
        // TextUtils.isEmpty is true for both null and length 0. Every other string is returned as
        // it is.
        return TextUtils.isEmpty(inString) ? "" : inString;
    }

}
