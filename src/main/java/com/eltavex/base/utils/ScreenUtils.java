/*
 * Converts dp values and reads screen metrics from the application context, obtained through the
 * LsApplication singleton. The status bar height comes from an internal resource id looked up by
 * reflection, with a fixed dp fallback.
 */
package com.eltavex.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.eltavex.pick.LsApplication;

import java.lang.reflect.Field;

public class ScreenUtils {


    public static int dpToPx(float dipValue)
    {
        final float scale = LsApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;
        // The +0.5 rounds positive values to the nearest pixel. For example, 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dipValue * scale + 0.5f);
    }

    //屏幕密度类型
    public enum EScreenDensity {
        XXHDPI,
        XHDPI,
        HDPI,
        MDPI,
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = (Integer) field.get(obj);

            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the reflection falls back to 25dp, which is 50px at density 2.0.
            statusBarHeight = dpToPx(25);
        }
        return statusBarHeight;
    }

    /**
     * 获取屏幕DPI值
     * @return densityDpi
     */
    public static int getScreenDensityDpi(){
        DisplayMetrics dm = LsApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /**
     * Screen width in dp (pixels divided by the density), rounded down.
     */
    public static int getScreenWidthDp() {
        DisplayMetrics dm = LsApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 2.75 gives 392.7, which truncates to 392.
        return (int) (dm.widthPixels / dm.density);
    }
}
