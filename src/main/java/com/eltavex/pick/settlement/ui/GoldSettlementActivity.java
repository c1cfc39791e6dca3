/*
 * Full-screen reward dialog driven by a SettlementTemplateBean passed under the "gold_bean" extra.
 * start routes the intent through UrlRouter, and onCreate and onNewIntent both hand the extra to
 * showReward. showReward sets the HTML reward text, starts a rotating light once, logs an
 * analytics event and runs a countdown that keeps the close icon hidden until it ends. Only the
 * close icon dismisses the screen because back presses are swallowed, and a null bean finishes it
 * at once. onDestroy cancels the animator and timer and releases the presenter.
 */
package com.eltavex.pick.settlement.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.base.common.UrlRouter;
import com.eltavex.scratch.common.view.ShapeTextView;
import com.eltavex.pick.LsApplication;
import com.eltavex.pick.settlement.bean.SettlementTemplateBean;
import com.eltavex.pick.settlement.presenter.SettlementPresenter;
import com.eltavex.pick.settlement.view.SettlementView;
import com.umeng.analytics.MobclickAgent;

public class GoldSettlementActivity extends TopBaseActivity implements View.OnClickListener, SettlementView {

    private SettlementPresenter presenter;
    /**
     * Last bean shown; replaced by each new intent or templateReceiveResult call.
     */
    private SettlementTemplateBean goldBean;
    private TextView rewardMoneyView;
    private ShapeTextView countdownView;
    /**
     * Only one timer runs at a time, because startCountdown cancels the previous one before
     * starting another.
     */
    private CountDownTimer countDownTimer;
    private View rootView;
    private ImageView headLightView;
    private ImageView closeIcon;
    private ObjectAnimator rotateAnimator;

    public static void start(SettlementTemplateBean goldBean) {
        Intent intent = UrlRouter.createIntent(GoldSettlementActivity.class.getName());
        intent.putExtra("gold_bean", goldBean);
        UrlRouter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_layout);
        presenter = new SettlementPresenter();
        presenter.setView(this);
        rootView = findViewById(R.id.root_reward);
        headLightView = (ImageView) findViewById(R.id.reward_head_light);
        rewardMoneyView = (TextView) findViewById(R.id.tv_reward_monery);
        countdownView = (ShapeTextView) findViewById(R.id.close_time_countdown);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra yields null, which makes showReward finish the activity.
        goldBean = intent.getParcelableExtra("gold_bean");
        showReward(goldBean);
    }

    private void showReward(SettlementTemplateBean goldBean) {
        if (goldBean != null && !TextUtils.isEmpty(goldBean.getReward_coin_txt())) {
            rewardMoneyView.setText(Html.fromHtml(goldBean.getReward_coin_txt()));
        }
        if (goldBean != null) {
            // Created once per activity, so repeated intents keep the same running rotation
            // instead of stacking animators.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(headLightView, "rotation", 0f, 360f);
                rotateAnimator.setDuration(3000L);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                // The animation repeats until it is cancelled in onDestroy.
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.start();
            }
            rootView.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(LsApplication.getInstance().getApplicationContext(), "reward_dialog_show");
            // Fallback of three seconds: when count_time is null or not an integer, e.g. "abc",
            // parseInt throws and the default stays.
            int delaySeconds = 3;
            try {
                delaySeconds = Integer.parseInt(goldBean.getCount_time());
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }
            startCountdown(delaySeconds);
        } else {
            finish();
        }
    }

    /**
     * A positive delay, e.g. 5, runs a 5000 ms timer that ticks each second, shows the remaining
     * whole seconds and swaps in the close icon when done. Zero or a negative value shows the
     * close icon at once.
     */
    private void startCountdown(int delaySeconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (delaySeconds > 0) {
            countdownView.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.GONE);
            countDownTimer = new CountDownTimer(delaySeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    countdownView.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                }
            };
            countDownTimer.start();
        } else {
            countdownView.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press of back is routed to onBackPressed, which does nothing, so
                // the key is consumed; auto-repeated events go to the superclass.
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {    // 同时解注册该消息接口
            presenter.release();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        // Cancelling stops pending ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_icon) {
            finish();
        }
    }


    public void complete() {
        closeProgressDialog();
    }

    /**
     * Any reported error closes the dialog without showing the message.
     */
    public void showError(int errorCode, String msg) {
        finish();
    }

    // Back key is intentionally ignored while the reward dialog is shown
    @Override
    public void onBackPressed() {
    }

    public void showErrorView() {
    }


    /**
     * Stores the bean even while finishing, but redraws only while the activity is still active; a
     * null bean then finishes it through showReward.
     */
    public void templateReceiveResult(SettlementTemplateBean bean) {
        goldBean = bean;
        if (!isFinishing()) {
            showReward(bean);
        }
    }

}
