/*
 * Reports whether the app may draw overlay windows. Below Lollipop it always returns true. On
 * newer versions it calls AppOpsManager's hidden checkOp(int, int, String) through reflection,
 * passing the calling uid and the app's package. The answer is true only for MODE_ALLOWED, and any
 * exception leaves it false.
 */
package com.eltavex.base.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.eltavex.pick.LsApplication;

import java.lang.reflect.Method;

public class PermissionChecker {
    private static final String TAG = PermissionChecker.class.getSimpleName();

    public static boolean isOverlayAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            boolean isOverlayAllowed = false;
            try {
                AppOpsManager opsMgr = (AppOpsManager) LsApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
                Method checkOpMethod = opsMgr.getClass().getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);

                // 24 即 AppOpsManager 中的 OP_SYSTEM_ALERT_WINDOW
                int mode = ((Integer) checkOpMethod.invoke(opsMgr, 24, Binder.getCallingUid(), LsApplication.getInstance().getPackageName()));

                // Every mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_DEFAULT, gives
                // false.
                isOverlayAllowed = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
            }
            return isOverlayAllowed;
        }
    }

}
