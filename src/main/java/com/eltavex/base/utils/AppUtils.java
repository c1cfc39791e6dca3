package com.eltavex.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.eltavex.pick.LsApplication;
import com.eltavex.scratch.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * App, device, network, screen and window helpers shared by the app and the scratch SDK.
 */
public class AppUtils {

    /**
     * Uses the application context, so these helpers never hold on to an activity.
     */
    private static Context getContext() {
        return LsApplication.getInstance().getApplicationContext();
    }

    /**
     * The installed versionCode of this app, or 0 if the package manager does not know it.
     */
    public static int getVersionCode() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 without a connected network, 1 on Wi-Fi, 2 on any other network (mobile, ethernet...).
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or its window).
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            // With no focused view, the decor view's window token still lets the keyboard close.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The phone's device id (IMEI/MEID); empty when the phone-state permission is missing or the
     * system refuses it.
     */
    public static String getDeviceId(Context context) {
        // getDeviceId() needs READ_PHONE_STATE, so it is checked first rather than letting the
        // call fail.
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm == null ? null : tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (RuntimeException e) {
            // API 29+ refuses the id to ordinary apps with a SecurityException.
            return "";
        }
    }

    /**
     * Whether the package is installed; with launchable true it must also have a launcher entry.
     */
    public static boolean isAppInstalled(Context context, String packageName, boolean launchable) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo() throws NameNotFoundException when the package is not installed.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // With launchable false, being installed is enough.
        return !launchable || pm.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Opens the launcher entry of the package; when it cannot be opened and showTips is true, says so.
     */
    public static void launchApp(Activity activity, String packageName, boolean showTips) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                // NEW_TASK starts the other app in its own task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            } catch (RuntimeException e) {
                // A failed start falls through to the tip below.
                e.printStackTrace();
            }
        }
        if (showTips) {
            ToastUtils.showToast("打开应用失败，请确认应用已安装");
        }
    }

    /**
     * Puts the text on the clipboard; false if the clipboard could not be written.
     */
    public static boolean copyToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return false;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            // The clip has no label, only the text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A byte count as text: "512B", "1.50KB", "12.34MB", "1.02GB".
     */
    public static String formatFileSize(long size) {
        // Sizes show two decimals from KB up. Examples: 1023 gives "1023B", 1536 gives "1.50KB",
        // 1048576 gives "1.00MB". A negative size lands in the first branch, e.g. "-5B".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // GB is the largest unit, so 5 TB shows as "5120.00GB".
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Centres a dialog's window with a transparent background, the screen width less a margin on
     * each side, and a height that wraps its content.
     */
    public static void initDialogWindow(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Screens over 300 dp wide get 36 dp on each side, others 16 dp. Example: 360 dp at
        // density 3 gives 108 px margins and a width of 1080 - 216 = 864 px.
        int margin = ScreenUtils.getScreenWidthDp() > 300 ? ScreenUtils.dpToPx(36) : ScreenUtils.dpToPx(16);
        lp.width = getScreenWidth() - margin * 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    /**
     * Detaches a view that is about to be dropped from its parent, so the parent no longer holds it.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child; any other parent is left as is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
