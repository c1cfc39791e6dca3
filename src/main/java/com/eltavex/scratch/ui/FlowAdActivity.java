/*
 * Hosts a single feed ad full screen. It is started with an ad code id, then shows a cached banner
 * ad from AdManager or loads a new one, and renders it into a rounded container sized to the
 * rendered ad. The back key is consumed, so the close icon is the way out, and that icon appears
 * after a three-second countdown. Closing emits the code id on FlowAdManager's subject, completes
 * the subject, and finishes the activity.
 */
package com.eltavex.scratch.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eltavex.scratch.R;
import com.eltavex.scratch.ad.callback.ActivityAdCallback;
import com.eltavex.scratch.ad.loader.AdManager;
import com.eltavex.scratch.ad.loader.FlowAdManager;
import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.common.view.RoundOutlineProvider;
import com.eltavex.scratch.common.view.ShapeTextView;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.base.utils.ScreenUtils;

import java.util.List;

/**
 * 信息流广告展示界面
 *
 */
public class FlowAdActivity extends TopBaseActivity implements View.OnClickListener {
  //倒计时ui
  private ShapeTextView closeTimeCountdownView;
  private ImageView closeIcon;
  private CountDownTimer countDownTimer;

  private FrameLayout bannerFrameLayout;
  private FrameLayout adContainer;
  private ValueAnimator animator;
  private String codeId;


  /**
   * The code id is passed as the "codeId" extra, which loadCodeIdFromIntent reads back.
   */
  public static void startFlowAd(String codeId) {
    Intent intent = SchemeRouter.createIntent(FlowAdActivity.class.getName());
    intent.putExtra("codeId", codeId);
    SchemeRouter.startActivity(intent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flow_ad_layout);

    closeTimeCountdownView = findViewById(R.id.close_time_countdown);
    closeIcon = findViewById(R.id.close_icon);
    closeIcon.setOnClickListener(this);

    bannerFrameLayout = findViewById(R.id.banner_framelayout);
    adContainer = findViewById(R.id.ads_banner_ly);

    // View outlines exist only from Lollipop on, so on older devices the container gets no rounded
    // outline.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      adContainer.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(6.0f)));
    }

    // codeId must be read before loadBannerAd, which passes it to the ad loader when no cached ad
    // exists.
    loadCodeIdFromIntent();
    loadBannerAd();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return the new intent, so the re-read picks up the new code id and
    // the countdown restarts. The banner is not reloaded here.
    setIntent(intent);
    loadCodeIdFromIntent();
  }

  private void loadCodeIdFromIntent() {
    codeId = getIntent().getStringExtra("codeId");
    // Each read restarts the countdown at 3 seconds.
    startCountDown(3);
  }

  /**
   * 开启倒计时
   * @param seconds 倒计时开始值
   */
  private void startCountDown(int seconds) {
    // Any running timer is cancelled first, so two timers never toggle the views at the same time.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    if (seconds > 0) {
      closeTimeCountdownView.setVisibility(View.VISIBLE);
      closeIcon.setVisibility(View.GONE);
      // Ticks every second over seconds*1000 ms. onTick shows the remaining milliseconds divided
      // by 1000 with truncation, so 2500 ms shows "2".
      countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
        @Override
        public void onTick(long value) {
          closeTimeCountdownView.setText(String.valueOf(value / 1000));
        }

        @Override
        public void onFinish() {
          closeTimeCountdownView.setVisibility(View.GONE);
          closeIcon.setVisibility(View.VISIBLE);
        }
      };
      countDownTimer.start();
    } else {
      // Zero or negative seconds show the close icon right away.
      closeTimeCountdownView.setVisibility(View.GONE);
      closeIcon.setVisibility(View.VISIBLE);
    }
  }

  //加载广告
  private void loadBannerAd() {
    // A cached ad is rendered at once, without starting a new load.
    if (AdManager.getInstance().getBannerAd()!=null) {
      Logger.d("FlowAdActivity", "loadBytedanceBannerAd-->>有缓存的广告");
      bannerFrameLayout.setVisibility(View.VISIBLE);
      renderBannerAd(AdManager.getInstance().getBannerAd());
    } else {
      Logger.d("FlowAdActivity", "loadBytedanceBannerAd-->>没有缓存的广告");
      // The width handed to the loader is the screen width in dp minus 40.
      float bannerContainerWidth = ScreenUtils.getScreenWidthDp() - 40f;
      AdManager.getInstance().loadAdByType(
          "1",
          codeId,1,bannerContainerWidth,0f,new ActivityAdCallback() {
            @Override
            public void onFeedLoaded(List<TTNativeExpressAd> ads) {
              bannerFrameLayout.setVisibility(View.VISIBLE);
              // Only the first ad in the returned list is rendered.
              renderBannerAd(ads.get(0));
            }

            @Override
            public void onError(int code, String message) {
              // On a load error, the whole banner frame is hidden, but the close countdown keeps
              // running.
              bannerFrameLayout.setVisibility(View.GONE);
              //加载广告失败
            }
          });
    }
  }

  private void renderBannerAd(TTNativeExpressAd adData) {
    // The interaction listener is attached before render() is called.
    if (adContainer != null) {
      //设置广告交互监听
      adData.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
        @Override public void onAdClicked(View view, int type) {

        }

        @Override public void onAdShow(View view, int type) {

        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
          // The change goes through runOnUiThread, so it runs on the UI thread whichever thread
          // calls this callback.
          FlowAdActivity.this.runOnUiThread(new Runnable() {
            @Override public void run() {
              if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
              }
            }
          });
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
          if (adContainer != null) {
            // Clears any earlier ad view, then sizes the container from the rendered width and
            // height, converted from dp to pixels, before adding the ad view.
            adContainer.removeAllViews();
            adContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            lp.width = ScreenUtils.dpToPx(width);
            lp.height = ScreenUtils.dpToPx(height);
            adContainer.setLayoutParams(lp);
            adContainer.addView(view);
          }
        }

        @Override public void onAdDismiss() {

        }
      });
      //调用render开始渲染广告
      adData.render();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The first back press goes to the empty onBackPressed and is consumed, so back never closes
    // this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
      onBackPressed();//禁止返回按键
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    // Cancelling the timer stops onTick and onFinish from touching views after destroy.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.close_icon) {
      // The code id is emitted and the subject completed before the activity finishes.
      FlowAdManager.getInstance().getSubject().onNext(codeId);
      FlowAdManager.getInstance().getSubject().onCompleted();
      finish();
    }
  }
}
