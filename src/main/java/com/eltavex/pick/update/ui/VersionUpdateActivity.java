/*
 * Dialog-style screen offering the update described by the UpdataApkInfo in the "updata_info"
 * extra: it either downloads and installs a new APK or, when a different target package is
 * installed, opens that app. onCreate starts and binds DownloadService, and once connected the
 * service gets downloadListener. onResume, which follows creation or onNewIntent, rebuilds the
 * views from the current updateInfo. The integer tag on btnNext records the button's role for the
 * shared click handler: 1 start download or install, 2 downloading, 3 install a finished forced
 * update, 4 open the target app. Download callbacks move the screen between these states.
 */
package com.eltavex.pick.update.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.SnackBarUtils;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.update.apk.ApkUpdater;
import com.eltavex.pick.update.bean.UpdataApkInfo;
import com.eltavex.pick.update.model.UpdateApi;
import com.eltavex.pick.update.service.DownloadListener;
import com.eltavex.pick.update.service.DownloadService;
import com.eltavex.pick.user.account.UserManager;
import com.umeng.analytics.MobclickAgent;

public class VersionUpdateActivity extends TopBaseActivity {

    private TextView btnNext;
    private TextView tvDownloadTips;
    private TextView tvTipsContent;
    private TextView tvDownloadProgress;
    private ProgressBar downloadProgressBar;
    private View llDownloadView;
    private ImageView updateTopLayout; // 非安装包顶部
    private FrameLayout jumpTopLayout; // 若安装中安装顶部背景
    private LinearLayout useridLayout; // 用户id展示及复制
    /**
     * Starts true for each instance and is cleared in onCreate, so the automatic launch of the
     * target app happens at most once per creation.
     */
    private boolean isFirstLaunch = true;
    /**
     * Update description from the launching intent, replaced by onNewIntent; when it is null, init
     * shows an error and closes the screen.
     */
    private UpdataApkInfo updateInfo;
    private DownloadService downloadService;

    /**
     * Null until the service connection completes; while it is null, the download button closes
     * the screen instead of downloading.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the service this screen's listener, so progress and results reach the views
            // only once binding has succeeded.
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadService = downloadBinder.getService();
            downloadService.setDownloadCallback(downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int progress, long size) {
            updateDownloadProgress(progress, size);
        }

        @Override
        public void onSuccess() {
            if (tvDownloadTips != null) {
                tvDownloadTips.setText(VersionUpdateActivity.this.getResources().getString(R.string.download_success));
            }
            // Size 0 with 100% clears the size text and fills the bar.
            updateDownloadProgress(100, 0);
            if (updateInfo != null && btnNext != null) {
                // Compel_update 0 closes the screen once the download finishes; 1 keeps it open
                // with an install button tagged 3, since a forced update hides the close buttons
                // and ignores back.
                if (updateInfo.getCompel_update() == 0) {
                    //非强制更新
                    finish();
                } else if (1 == updateInfo.getCompel_update()){
                    //强制更新
                    btnNext.setText("立即安装");
                    btnNext.setVisibility(View.VISIBLE);
                    btnNext.setClickable(true);
                    btnNext.setTag(3);
                }
            }
            UpdateApi.reportStatus("3");
        }

        @Override
        public void onFailed() {
            // Stops the started service as well as resetting the views, whereas onDismissed only
            // resets the views and leaves the service running.
            stopService(new Intent(VersionUpdateActivity.this, DownloadService.class));
            resetDownloadUi();
            UpdateApi.reportStatus("5");
        }

        @Override
        public void onDismissed() {
            resetDownloadUi();
            UpdateApi.reportStatus("5");
        }


        @Override
        public void onPaused() {

        }

        @Override
        public void onCancelled() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_manager);
        Window window = this.getWindow();
        // Full width with content height, so the activity shows as a dialog-sized window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getDialogWidth();
        this.btnNext = (TextView)this.findViewById(R.id.btn_next);
        this.tvDownloadTips = (TextView)this.findViewById(R.id.tv_download_tips);
        this.tvTipsContent = (TextView)this.findViewById(R.id.tv_tips_content);
        this.tvDownloadProgress = (TextView) this.findViewById(R.id.tv_download_progress);
        this.downloadProgressBar = (ProgressBar) this.findViewById(R.id.pb_download_progress);
        this.llDownloadView = this.findViewById(R.id.ll_download_view);
        this.updateTopLayout = (ImageView)this.findViewById(R.id.update_top_layout); // 版本更新顶部布局
        this.jumpTopLayout = (FrameLayout)this.findViewById(R.id.jump_top_layout); // 若安装提示顶部布局
        this.useridLayout = (LinearLayout)this.findViewById(R.id.userid_layout);
        // Touches outside the window do not close it.
        this.setFinishOnTouchOutside(false);

        updateInfo = (UpdataApkInfo) this.getIntent().getSerializableExtra("updata_info");
        // 统计弹窗次数
        MobclickAgent.onEvent(LsApplication.getInstance().getApplicationContext(), "show_version_update_dialog");

        Intent intent = new Intent(this, DownloadService.class);
        // The service is started as well as bound, so it keeps running after onDestroy unbinds and
        // a download can go on once this screen is gone.
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE); // 绑定下载服务

        // 是否需要检测目标安装包
        boolean isNeedCheckInstall = false;
        // A target equal to this app's own package name counts as no target, so the normal update
        // flow is shown.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getTo_package_name())){
            // 存在目标安装包名，判断是否安装，若安装直接打开，否则提示下载目标安装包
            if (!updateInfo.getTo_package_name().equals(AppUtils.getPackageName())){
                isNeedCheckInstall = true;
            }
        }
        if (isNeedCheckInstall){
            // Narrowed to whether the target is actually installed; false means the dialog still
            // offers the download.
            isNeedCheckInstall = AppUtils.isAppInstalled(LsApplication.getInstance().getApplicationContext(), updateInfo.getTo_package_name(), false);
        }
        if (isFirstLaunch) {
            isFirstLaunch = false;
            if (isNeedCheckInstall){
                AppUtils.launchApp(this, updateInfo.getTo_package_name(), false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume follows and rebuilds the views with the new info.
        updateInfo = (UpdataApkInfo) intent.getSerializableExtra("updata_info");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume recomputes whether the APK is ready and resets the button
        // each time the screen comes back to the front.
        this.init();
    }

    private void init() {
        if (updateInfo == null) {
            SnackBarUtils.show("参数错误");
            finish();
            return;
        }
        // Stored on updateInfo so initViews and the click handler can choose
        // install-without-download.
        boolean alreadyExist = ApkUpdater.getInstance().isApkReady(updateInfo.getVersion());
        updateInfo.setAlreadyDownload(alreadyExist);
        initViews();
    }

    private void initViews() {
        // 是否需要检测目标安装包
        boolean isNeedCheckInstall = false;
        // Repeated here because updateInfo may have changed through onNewIntent, and the install
        // state is queried anew.
        if (!TextUtils.isEmpty(updateInfo.getTo_package_name())){
            // 存在目标安装包名，判断是否安装，若安装直接打开，否则提示下载目标安装包
            if (!updateInfo.getTo_package_name().equals(AppUtils.getPackageName())){
                isNeedCheckInstall = true;
            }
        }
        if (isNeedCheckInstall){
            isNeedCheckInstall = AppUtils.isAppInstalled(LsApplication.getInstance().getApplicationContext(), updateInfo.getTo_package_name(), false);
        }
        // Captured for the click listener, which is created anew on each initViews call.
        final boolean finalIsNeedCheckInstall = isNeedCheckInstall;
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next:
                        // In the check below, && binds tighter than ||, so it returns for null
                        // info, or for an empty download URL unless the target app is to be
                        // opened; an empty URL with an installed target goes on to the launch.
                        MobclickAgent.onEvent(LsApplication.getInstance().getApplicationContext(), "click_version_check_update");
                        // The jump to an installed target needs no download URL.
                        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getDown_url()) && !finalIsNeedCheckInstall) {
                            return;
                        }
                        if (finalIsNeedCheckInstall && !TextUtils.isEmpty(updateInfo.getTo_package_name())){
                            // 若存在需要跳转的包，直接跳转
                            AppUtils.launchApp(VersionUpdateActivity.this, VersionUpdateActivity.this.updateInfo.getTo_package_name(), true);
                            break;
                        }
                        // A ready APK is installed directly, whatever the button tag.
                        if (updateInfo.isAlreadyDownload()) {
                            ApkUpdater.getInstance().installDownloadedApk(LsApplication.getInstance().getApplicationContext());
                        } else if (btnNext.getTag() != null) {
                            Integer tag = (Integer) btnNext.getTag();
                            if (1 == tag) {
                                // Tag 1 starts the service download only once bound, then switches
                                // to tag 2 through showDownloading; an unbound service just closes
                                // the screen.
                                if (downloadBinder != null) {
                                    // update btn
                                    downloadBinder.startDownload(updateInfo.getDown_url());
                                    showDownloading();
                                    UpdateApi.reportStatus("2");
                                } else {
                                    finish();
                                }
                            } else if (2 == tag) {
                                // Tag 2 means a download is running: a non-forced update closes
                                // the screen and leaves the download to the service, while a
                                // forced one keeps the user here.
                                if (updateInfo != null
                                        && 1 == updateInfo.getCompel_update()) {
                                    // 强更，需等待下载完成
                                    SnackBarUtils.show("请等待下载完成后安装");
                                } else {
                                    finish();
                                }
                            } else if (3 == tag) {
                                ApkUpdater.getInstance().installDownloadedApk(VersionUpdateActivity.this);
                            } else if (4 == tag && updateInfo != null && !TextUtils.isEmpty(updateInfo.getTo_package_name())) {
                                AppUtils.launchApp(VersionUpdateActivity.this, updateInfo.getTo_package_name(), true);
                            }
                        }
                        break;
                    case R.id.btn_cancel:
                    case R.id.btn_close:
                        // Asks the service to cancel its download before closing, so leaving
                        // through close or cancel stops the transfer.
                        if (downloadBinder != null) {
                            downloadBinder.cancelDownload();
                        }
                        MobclickAgent.onEvent(LsApplication.getInstance().getApplicationContext(), "click_version_check_cancel");
                        finish();
                        break;
                    case R.id.userid_copy:
                        if (AppUtils.copyToClipboard(VersionUpdateActivity.this, UserManager.getInstance().getUserId())){
                            SnackBarUtils.show("复制成功");
                        }
                        break;
                }
            }
        };

        // Every rebuild starts from tag 1; the branches below and showDownloading may overwrite
        // it.
        btnNext.setTag(1);
        if (updateInfo.isAlreadyDownload()) {
            btnNext.setText("免下载安装");
        } else {
            btnNext.setText("立即更新");
        }
        View btnClose = this.findViewById(R.id.btn_close);
        View btnCancel = this.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
        View useridCopy =this.findViewById(R.id.userid_copy);
        useridCopy.setOnClickListener(clickListener);

        TextView useridTv =(TextView) this.findViewById(R.id.userid_tv);
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()) ){
            useridTv.setText("获取中");
        }else {
            useridTv.setText(String.format("用户ID：%s", UserManager.getInstance().getUserId()));
        }

        this.tvTipsContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (updateInfo == null) {
            return;
        }

        // 被安装的内容
        String tipsTxt = "";
        // An empty update log falls back to the default tips string.
        if (TextUtils.isEmpty(updateInfo.getUpdate_log())) {
            tipsTxt = getResources().getString(R.string.upload_tips);
        } else {
            tipsTxt = updateInfo.getUpdate_log();
        }
        this.tvTipsContent.setText(tipsTxt);
        // Initial size text, replaced with formatted sizes by updateDownloadProgress once progress
        // arrives.
        this.tvDownloadProgress.setText("0MB/" + updateInfo.getSize() + "MB");
        // Jump mode sets tag 4, hides both dismiss buttons, the download area and the update
        // header, and shows the user ID row.
        if (finalIsNeedCheckInstall && !TextUtils.isEmpty(updateInfo.getTo_package_name())){
            ((TextView) this.findViewById(R.id.build_title)).setText("温馨提示");
            // 存在满足跳转的目标安装包
            btnNext.setTag(4);
            if (TextUtils.isEmpty(updateInfo.getTips_but_txt())) {

                btnNext.setText("点击跳转");
            } else {
                btnNext.setText(updateInfo.getTips_but_txt());
            }
            // 提示内容修改
            if (!TextUtils.isEmpty(updateInfo.getTips_txt())) {
                tvTipsContent.setText(updateInfo.getTips_txt());
            }
            // 按钮区域操作
            btnClose.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            // 顶部布局修改
            updateTopLayout.setVisibility(View.GONE);
            jumpTopLayout.setVisibility(View.VISIBLE);
            useridLayout.setVisibility(View.VISIBLE);
            tvTipsContent.setVisibility(View.VISIBLE);
            llDownloadView.setVisibility(View.GONE);
        }else {
            updateTopLayout.setVisibility(View.VISIBLE);
            jumpTopLayout.setVisibility(View.GONE);
            useridLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.build_title)).setText("版本更新：V" + updateInfo.getVersion());
            // A forced update hides both dismiss buttons; with the APK already downloaded only
            // cancel stays; otherwise both are shown.
            if (1 == updateInfo.getCompel_update()) {
                // 强更，一定下载
                btnClose.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
            } else if (updateInfo.isAlreadyDownload()) {
                btnCancel.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
            } else {
                // 非强更
                btnCancel.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
            }

        }

        // When the application flag reports a download, the screen goes straight to the
        // downloading layout with tag 2, so the button cannot start a second download.
        if (LsApplication.getInstance().isDownloadAPK()) {
            this.showDownloading();
        }
    }

    /**
     * Switches to tag 2, hiding the update text and showing the progress area; for a forced update
     * the button is hidden and disabled until onSuccess shows install.
     */
    private void showDownloading() {
        if (btnNext == null) {
            return;
        }
        tvTipsContent.setVisibility(View.GONE);
        llDownloadView.setVisibility(View.VISIBLE);
        tvDownloadTips.setText("下载中...");
        btnNext.setText("后台下载");
        btnNext.setTag(2);
        if (updateInfo != null
                && 1 == updateInfo.getCompel_update()) {
            // 强更，需要隐藏后台下载按钮
            btnNext.setVisibility(View.INVISIBLE);
            btnNext.setClickable(false);
        }

    }

    /**
     * Returns the screen to tag 1 so the next click starts a new download.
     */
    private void resetDownloadUi(){
        if (tvDownloadProgress == null) {
            return;
        }
        tvTipsContent.setVisibility(View.VISIBLE);
        llDownloadView.setVisibility(View.GONE);
        tvDownloadProgress.setText("0MB/" + updateInfo.getSize() + "MB");
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setClickable(true);
        btnNext.setText("立即更新");
        btnNext.setTag(1);
    }

    /**
     * Turns a percentage into a downloaded size: size 20,000,000 at progress 25 gives 20,000,000 *
     * 25 / 100 = 5,000,000, shown against the total; at 100 the text is cleared instead.
     */
    private void updateDownloadProgress(int progress, long size) {
        // Runtime exceptions from the view updates are swallowed so a progress callback cannot
        // crash the screen.
        try {
            if (downloadProgressBar != null) {
                if (progress == 100) {
                    tvDownloadProgress.setText("");
                } else {
                    tvDownloadProgress.setText(AppUtils.formatFileSize(((int) (size * progress / 100))) + "/" + AppUtils.formatFileSize((int) size));
                }
                downloadProgressBar.setProgress(progress);
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only; the started service keeps running.
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for a forced update, so with the close buttons hidden the screen can
        // only be left through the download and install flow.
        if (updateInfo != null
                && 1 == updateInfo.getCompel_update()) {
            // 强更，需要屏蔽按钮
        } else {
            super.onBackPressed();
        }
    }
}
