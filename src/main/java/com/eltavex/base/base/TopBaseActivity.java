/*
 * Root activity that registers itself with ActivityStack, manages one loading dialog, shows
 * snackbar messages, and runs a chained runtime-permission flow for phone-state and fine-location
 * access. checkAndRequestPermissions asks for the first permission still missing.
 * onRequestPermissionsResult then continues the chain, or shows a dialog to retry or to open the
 * app settings. onActivityResult resumes the chain on return from settings. The flow ends with
 * onPermissionResult(1) when all are granted, or onPermissionResult(0) when the user cancels.
 */
package com.eltavex.base.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eltavex.base.R;
import com.eltavex.base.common.dialog.QuireDialog;
import com.eltavex.base.common.listener.SnackBarAction;
import com.eltavex.scratch.common.view.LoadingDialog;
import com.eltavex.scratch.common.manager.ActivityStack;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ScreenUtils;
import com.eltavex.base.utils.SnackBarUtils;

public class TopBaseActivity extends AppCompatActivity {
    /**
     * Created on first showProgressDialog and dropped by closeProgressDialog or onDestroy.
     */
    protected LoadingDialog progressDialog;

    /*记录当前的Activity是否在最顶端*/
    protected boolean resumed = false;
    /**
     * Read only in onCreate, so a subclass must call setFullScreen before super.onCreate for it to
     * take effect.
     */
    private boolean fullScreen = false;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Pairs a manifest permission with the rationale text shown after a denial and the request
     * code that identifies it in onRequestPermissionsResult.
     */
    public static class PermissionRequest {
        public PermissionRequest(String permission, String rationale, int requestCode) {
            this.permission = permission;
            this.rationale = rationale;
            this.requestCode = requestCode;
        }

        public String permission;
        public String rationale;
        public int requestCode;
    }

    /**
     * 权限请求
     */
    protected static PermissionRequest[] permissionItems;

    protected int getDialogWidth() {
        WindowManager.LayoutParams lp;
        lp = getWindow().getAttributes();

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        mWindowManager.getDefaultDisplay().getMetrics(dm);

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int dpWidth = ScreenUtils.getScreenWidthDp();

        // Example: at 360dp wide the margin becomes 190, so a display 1080 pixels wide gives 1080
        // - 190 = 890.
        int margin = 90;
        if (dpWidth > 300) {
            margin = 190;
        }

        lp.width = mWindowManager.getDefaultDisplay().getWidth() - margin;
        lp.gravity = Gravity.CENTER;
        return lp.width;
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The check repeats on every resume, so the offline tip appears again each time the
        // activity returns while there is no network.
        if (!AppUtils.isNetworkAvailable()) {
            showNetWorkTips();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes
        // and returns before the window setup and before registering with ActivityStack.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        
        // Paired with removeActivity in onDestroy.
        ActivityStack.addActivity(this);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * Reuses one dialog and only updates its message; nothing is shown once the activity is
     * finishing.
     */
    public void showProgressDialog(String msg, boolean forceShow) {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Exceptions from dismissing are swallowed. While the activity is finishing, the dialog is
        // left for onDestroy to dismiss.
        try {
            if (!this.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void showErrorToast(String msg, SnackBarAction action, String actionMsg) {
        SnackBarUtils.showSnackBar(getWindow().getDecorView(), msg, action, R.drawable.snack_bar_error_white, "snackbar_error", actionMsg);
    }

    /**
     * The snackbar action opens the system airplane-mode settings screen.
     */
    public void showNetWorkTips() {
        showErrorToast("没有可用的网络链接", new SnackBarAction() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(intent);
            }
        }, "网络设置");
    }

    public void showFinishToast(String msg, SnackBarAction action, String actionMsg) {
        SnackBarUtils.showSnackBar(getWindow().getDecorView(), msg, action, R.drawable.snack_bar_done_white, "snackbar_done", actionMsg);

    }

    @Override
    protected void onDestroy() {

        // Dismissed before super.onDestroy so no dialog is still showing on the window being torn
        // down.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();

        // permissionItems is static, so destroying any activity clears the list for all of them.
        // checkAndRequestPermissions rebuilds it, but hasAllPermissions returns false while it is
        // null.
        permissionItems = null;

        ActivityStack.removeActivity(this);

    }

    protected void checkAndRequestPermissions() {
        // Below API 23, permissions are granted at install, so the flow reports success at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionResult(1);
            return;
        }

        // Built on demand with request codes 105 and 106, which onRequestPermissionsResult matches
        // on.
        if (permissionItems == null) {
            permissionItems = new PermissionRequest[]{new TopBaseActivity.PermissionRequest(Manifest.permission.READ_PHONE_STATE, "为保障您的合法收益，请授予以下权限", 105), new TopBaseActivity.PermissionRequest(Manifest.permission
                    .ACCESS_FINE_LOCATION, "为保障您的合法收益，请授予以下权限", 106)};
        }

        try {

            // Only the first missing permission is requested. The result callback calls back into
            // this method for the next one, so permissions are asked one at a time in array order.
            for (TopBaseActivity.PermissionRequest permissionItem : permissionItems) {
                if (ContextCompat.checkSelfPermission(this, permissionItem.permission) != PackageManager.PERMISSION_GRANTED) {
                    // 没有了权限，申请权限。
                    // 注意requestCode
                    // 区分不同的权限以及申请操作。
                    ActivityCompat.requestPermissions(this, new String[]{permissionItem.permission}, permissionItem.requestCode);
                    return;
                }
            }

            // Reached only when every listed permission is already granted.
            onPermissionResult(1);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code used to open the app details settings page. On return, the flow
        // either ends with success or requests what is still missing.
        if (123 == requestCode) {
            if (hasAllPermissions()) {
                onPermissionResult(1);
            } else {
                checkAndRequestPermissions();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is examined, which matches the single-permission
        // requests made in checkAndRequestPermissions.
        if ((requestCode == 105 || requestCode == 106) && grantResults != null) {// 接受回调。
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 拒绝了。
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

                        // The rationale dialog cannot be dismissed by back or an outside tap.
                        // Submit asks again through checkAndRequestPermissions, and cancel ends
                        // the flow with 0. Its text comes from the matching PermissionRequest.
                        QuireDialog.create(this).setTitle("部分权限申请失败").setContent(getPermissionRationale(permissions[0])).setSubmitTextColor(getResources().
                                getColor(R.color.app_red_style)).setSubmitText("确定").setCancelText("取消").setCancelableFlag(false).setOutsideCancelable(false).setCallback(new QuireDialog
                                .Callback() {
                            @Override
                            public void onSubmit() {
                                checkAndRequestPermissions();
                            }

                            @Override
                            public void onCancel() {
                                onPermissionResult(0);
                            }
                        }).show();

                    } else {
                        // 勾选了不再询问，引导去设置页开启。

                        String msg = "位置读取或手机状态读取权限被拒绝，请点击‘去设置’手动开启对应权限";

                        // No rationale may be shown here, so submit opens the app's settings page
                        // with request code 123, and onActivityResult picks the flow up on return.
                        QuireDialog.create(this).setTitle("部分权限申请失败").setContent(msg).setSubmitTextColor(getResources().getColor(R.color.app_red_style)).setSubmitText("去设置").setCancelText
                                ("取消").setCancelableFlag(false).setOutsideCancelable(false).setCallback(new QuireDialog.Callback() {
                            @Override
                            public void onSubmit() {
                                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)),
                                        123);
                            }

                            @Override
                            public void onCancel() {
                                onPermissionResult(0);
                            }
                        }).show();
                    }
                } else {
                    // A grant moves the flow on: success if every permission is now held,
                    // otherwise a request for the next missing one.
                    if (hasAllPermissions()) {
                        onPermissionResult(1);
                    } else {
                        checkAndRequestPermissions();
                    }
                }
            }
        }
    }

    /**
     * Subclass hook that receives 1 when all permissions are granted or 0 when the user cancels;
     * the default does nothing.
     */
    protected void onPermissionResult(int result) {
    }

    /**
     * Returns the rationale of the first entry whose permission equals the argument, or null if
     * none matches or the list has been cleared.
     */
    protected String getPermissionRationale(String permission) {
        if (permissionItems != null) {
            for (TopBaseActivity.PermissionRequest permissionItem : permissionItems) {
                if (permissionItem != null && permissionItem.permission != null) {
                    if (permissionItem.permission.equals(permission)) {
                        return permissionItem.rationale;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns false when the list is null, so an unset list never counts as fully granted.
     */
    protected boolean hasAllPermissions() {
        if (permissionItems != null) {
            for (TopBaseActivity.PermissionRequest permissionItem : permissionItems) {
                if (ContextCompat.checkSelfPermission(this, permissionItem.permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

}
