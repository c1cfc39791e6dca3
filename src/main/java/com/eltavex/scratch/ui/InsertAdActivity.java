/*
 * Shows a full-screen ad screen that is launched through SchemeRouter with a code id, a resolution
 * and a position passed as extras. The ad container is sized from the screen width, then filled
 * either with an insert ad view that AdManager already holds or with one shown once its load
 * callback fires. A light image spins behind the ad. Tapping close emits the code id on
 * InsertAdLoader's subject, completes the subject and finishes the screen. Destroying the screen
 * asks InsertAdManager to preload the next ad and cancels any running animators.
 */
package com.eltavex.scratch.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eltavex.scratch.R;
import com.eltavex.scratch.ad.callback.ActivityAdCallback;
import com.eltavex.scratch.ad.loader.AdManager;
import com.eltavex.scratch.ad.loader.InsertAdLoader;
import com.eltavex.scratch.ad.loader.InsertAdManager;
import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ScreenUtils;

import java.util.List;

public class InsertAdActivity extends TopBaseActivity {

	private ImageView closeButton;
	private FrameLayout adContainer;
	private ValueAnimator lightAnimator;
	private AnimatorSet animatorSet;
	private int contentWidth;
	private String codeId;
	private String resolution;
	private String adPosition;
	private int adHeight;

	/**
	 * The extra keys written here must match the keys loadAd reads back from the intent.
	 */
	public static void startInsertAd(final String codeId, final String resolution, final String adPosition) {
		Intent intent = SchemeRouter.createIntent(InsertAdActivity.class.getName());
		intent.putExtra("codeId", codeId);
		intent.putExtra("resolution", resolution);
		intent.putExtra("adPosition", adPosition);
		SchemeRouter.startActivity(intent);

	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_dialog_insert_ads);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽高适应屏幕
		initViews();
		loadAd();
	}

	/**
	 * The empty body swallows back presses, so the close icon is the way out that signals the
	 * subject.
	 */
	@Override public void onBackPressed() {

	}

	private void initViews() {

		closeButton = (ImageView)findViewById(R.id.icon_dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(final View v) {
				// onNext runs before onCompleted, so subscribers get the code id before the stream
				// ends.
				InsertAdLoader.getInstance().getSubject().onNext(codeId);
				InsertAdLoader.getInstance().getSubject().onCompleted();
				InsertAdActivity.this.finish();
			}
		});

		adContainer = (FrameLayout)findViewById(R.id.ads_container);

	}

	private void loadAd() {
		Intent intent = this.getIntent();
		codeId = intent.getStringExtra("codeId");
		resolution = intent.getStringExtra("resolution");
		adPosition = intent.getStringExtra("adPosition");

		// With a 1080 px wide screen and a density of 3, 108 dp is 324 px, so contentWidth is 756.
		// Resolution "2" then gives a height of 756 * 3 / 2 = 1134, and any other value, null
		// included, gives a square 756.
		contentWidth = AppUtils.getScreenWidth() - ScreenUtils.dpToPx(108f);
		if ("2".equals(resolution)) {
			adHeight = contentWidth * 3 / 2;
		} else {
			adHeight = contentWidth;
		}
		// The layout params are changed in place before the first layout pass, so the container
		// takes the ad height plus a 20 dp margin.
		adContainer.getLayoutParams().height = adHeight + ScreenUtils.dpToPx(20f);
		boolean hasCached = AdManager.getInstance().hasInsertCached();
		if (hasCached) {
			isCachedAd = true;
			showAd(AdManager.getInstance().getInsertAdView(), "1");
		} else {
			isCachedAd = false;
			AdManager.getInstance().loadInsertAd(codeId, resolution, new ActivityAdCallback() {

				@Override public boolean isShowing() {
					// Returns false once the activity is finishing, so the loader can tell the
					// screen is going away.
					return !InsertAdActivity.this.isFinishing();
				}

				@Override public Activity getActivity() {
					return InsertAdActivity.this;
				}

				@Override public void onFeedLoaded(final List<TTNativeExpressAd> ads) {
					// The loaded list is not used; the view to show is read back from AdManager.
					showAd(AdManager.getInstance().getInsertAdView(), "1");
				}

				@Override public void onBannerLoaded(final View bannerView) {
					super.onBannerLoaded(bannerView);
				}

				@Override public void onAdDismiss() {
					super.onAdDismiss();
				}

				@Override public void onError(final int code, final String message) {
					super.onError(code, message);
				}
			});
		}

	}

	private boolean isCachedAd;

	private void showAd(final View adView, final String adPosition) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = adHeight;
		if (adView != null) {
			adContainer.removeAllViews();
			// A View can have only one parent, and addView throws if the ad view is still attached
			// to an earlier container.
			removeFromParent(adView);
			adContainer.addView(adView, params);
		}
		startLightAnimation();
	}

	private void removeFromParent(final View view) {
		if (view != null && view.getParent() != null) {
			ViewGroup adParent = (ViewGroup)view.getParent();
			adParent.removeView(view);
		}
	}


	private void startLightAnimation() {
		ImageView imageView = (ImageView)findViewById(R.id.ad_dialog_light);
		imageView.getLayoutParams().height = AppUtils.getScreenWidth();
		// The null check keeps repeated showAd calls from starting a second rotation on the same
		// image.
		if (lightAnimator == null) {
			lightAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 360.0f);
			// One full turn every 3 seconds, repeated with no end until onDestroy cancels it.
			lightAnimator.setDuration(3000);
			lightAnimator.setInterpolator(new LinearInterpolator());
			lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
			lightAnimator.start();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The preload runs on every destroy, whether the shown ad came from the cache or from a
		// fresh load.
		InsertAdManager.getInstance().preloadInsertAd();
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}
		if (lightAnimator != null) {
			lightAnimator.cancel();
			lightAnimator = null;
		}
	}
}
