/*
 * Splash screen that stays up until five conditions all hold: a 3-second delay has passed, the
 * privacy agreement is stored or accepted, no policy viewer is open, the login request has
 * answered, and the splash ad is done. Every event that can change one of these flags calls
 * tryDismissSplash, which hands off to MainActivity.dismissSplash once they all hold.
 * onViewCreated records launch state and starts the ad and the timer. onActivityCreated then
 * checks the agreement and starts the login through SplashPresenter.
 */
package com.eltavex.pick.start.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.BaseFragment;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.scratch.common.model.ActionReporter;
import com.eltavex.scratch.common.callback.ActionCallback;
import com.eltavex.base.common.http.CommonParams;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.scratch.utils.SpUtils;
import com.eltavex.pick.start.contract.StartContract;
import com.eltavex.pick.start.presenter.SplashPresenter;
import com.eltavex.pick.update.model.UpdateApi;
import com.eltavex.scratch.ad.callback.SplashAdListener;
import com.eltavex.scratch.ad.loader.AdManager;
import com.umeng.analytics.MobclickAgent;

public class SplashFragment extends BaseFragment implements StartContract.StartView {

    private RelativeLayout adContainer;

    private MainActivity mainActivity;
    /**
     * 延迟3秒已到
     */
    private boolean delayElapsed = false;
    /**
     * 是否播放完广告
     */
    private boolean adFinished = false;
    /**
     * 是否打开了协议弹框
     */
    private boolean privacyDialogOpen = false;
    /**
     * 是否同意协议
     */
    private boolean privacyAgreed;
    /**
     * 登录请求已返回
     */
    private boolean configLoaded = false;

    private SplashPresenter presenter;

    /**
     * Set when the ad is tapped; onUserVisible uses it to treat the ad as finished once the
     * fragment becomes visible again.
     */
    private boolean adClicked = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstLaunch();
        mainActivity = (MainActivity) getActivity();

        adContainer = (RelativeLayout) findViewById(R.id.ads_Ly);
        loadSplashAd();

        TextView privacyTv = (TextView) findViewById(R.id.privacy_tv);
        SpannableString spannableString = new SpannableString("查看完整《服务协议》及《隐私政策》");
        // Offsets 4–10 and 11–17 cover 《服务协议》 and 《隐私政策》 in this string, which is one character
        // shorter before the first title than the dialog's text.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#73c1f9")), 4, 10, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#73c1f9")), 11, 17, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyTv.setText(spannableString);
        // Example: if login answers at 1 s, the ad is skipped at 2 s and the agreement was stored
        // earlier, nothing happens until this runnable fires at 3 s, and the splash closes then.
        privacyTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                tryDismissSplash();
            }
        }, 3000);

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicy();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkPrivacyAgreement();
    }

    /**
     * Error, time-over and skip all mark the ad as done, but only time-over and skip clear the
     * container.
     */
    private void loadSplashAd() {
        AdManager.getInstance().loadSplashAd("YOUR_SPLASH_AD_CODE_ID", adContainer, new SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                adFinished=true;
                tryDismissSplash();
            }

            @Override
            public boolean isAdReady() {
                return mainActivity.isFinishing();
            }

            @Override
            public void onAdTimeOver() {
                adFinished = true;
                adContainer.removeAllViews();
                tryDismissSplash();
            }

            @Override
            public void onAdClicked() {
                adClicked = true;
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdSkip() {
                adFinished = true;
                adContainer.removeAllViews();
                tryDismissSplash();
            }
        });
    }

    private void checkPrivacyAgreement() {
        privacyAgreed = SpUtils.getInstance().getBoolean("agree_privacy_service", false);
        // With no stored agreement, a non-cancelable dialog is shown and the flow waits for a
        // button. Cancel finishes the activity; agree stores the flag so later launches skip the
        // dialog.
        if (!privacyAgreed && mainActivity != null && !mainActivity.isFinishing()) {
            PrivacyDialog.create(mainActivity).setCancelableFlag(false).setOutsideCancelableFlag(false).setListener(new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onCancel() {
                    mainActivity.finish();
                }

                @Override
                public void onAgree() {
                    privacyAgreed = true;
                    SpUtils.getInstance().putBoolean("agree_privacy_service", true);
                    tryDismissSplash();
                }
            }).show();
        } else {
            tryDismissSplash();
        }
        // Runs in both branches, so the login request starts while the dialog may still be open,
        // and configLoaded can become true before agreement.
        initNetwork();
    }

    private void showPrivacyPolicy() {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            // Stays true until the submit-only viewer's single button is pressed, which keeps the
            // splash up while the user reads. The cancel callback is empty because that button is
            // hidden.
            privacyDialogOpen = true;
            PrivacyDialog.create(mainActivity).showSubmitOnly().setCancelableFlag(false).setOutsideCancelableFlag(false).setListener(new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onAgree() {
                    privacyDialogOpen = false;
                    tryDismissSplash();
                }
            }).show();
        }
    }

    private void initNetwork() {
        com.sc.securityhttp.net.a.a.j(CommonParams.baseParams());
        startPresenter();
    }

    private void initFirstLaunch() {
        // The marker is written before the activation report returns and both callbacks are empty,
        // so the report is sent at most once while the stored value stays, whatever its outcome.
        if (SpUtils.getInstance().getInt("sp_first_start", 0) == 0) {
            SpUtils.getInstance().putInt("sp_first_start", 100);
            ActionReporter.reportAction(10009, null, "activation"
                    , new ActionCallback() {
                        @Override
                        public void onError(int code, String message) {

                        }

                        @Override
                        public void onSuccess(Object data) {

                        }
                    });
        }
        int preCode = SpUtils.getInstance().getInt("pre_ver_code", 0);
        // Example: a stored 12 with a current version of 13 sends the report, while a fresh
        // install reads 0 and sends nothing. The current version is saved afterwards, so each
        // upgrade reports once.
        if (preCode > 0 && preCode < AppUtils.getVersionCode()) {
            UpdateApi.reportStatus("4");
        }
        SpUtils.getInstance().putInt("pre_ver_code", AppUtils.getVersionCode());
    }

    private void startPresenter() {
        presenter = new SplashPresenter();
        presenter.setView(this);
        presenter.onCreate();
    }

    // 所有条件都满足后才关闭启动页
    private void tryDismissSplash() {
        // This can pass more than once, for example when onUserVisible or the policy viewer fires
        // after dismissal; MainActivity limits its one-time work with its own first-dismiss check.
        if (delayElapsed && privacyAgreed && !privacyDialogOpen && configLoaded && adFinished) {
            if (mainActivity != null) {
                mainActivity.dismissSplash();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // After an ad tap, the next visibility counts as the ad ending, even with no skip or
        // time-over callback.
        if (adClicked) {
            adFinished = true;
            tryDismissSplash();
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigError() {
        // A failed login sets the same flag as success, so the splash still closes when login
        // fails.
        configLoaded = true;
        tryDismissSplash();
    }

    @Override
    public void onConfigLoaded() {
        configLoaded = true;
        tryDismissSplash();
    }
}
