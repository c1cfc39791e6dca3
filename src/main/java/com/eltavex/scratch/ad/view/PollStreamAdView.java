/*
 * Ad banner whose cycle is driven by one Runnable posted on a main-thread Handler: each run
 * requests an ad, renders the first one returned and swaps it into the container. The polling and
 * closed flags decide whether the cycle goes on, whether late results may show and whether a
 * re-attach restarts it. currentAd is owned by this view and destroyed when a newer ad replaces it
 * or the banner closes. Setters take effect at the next load, since loadAd reads the fields each
 * time.
 */
package com.eltavex.scratch.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eltavex.scratch.R;
import com.eltavex.scratch.ad.callback.SimpleAdCallback;
import com.eltavex.scratch.ad.loader.AdManager;
import com.eltavex.scratch.common.manager.StatisticsManager;

import java.util.List;

/**
 * 轮询广告条：startPoll 后立即通过 AdManager.loadAdByType 加载一条广告，之后每 pollTime 秒换一条；
 * canClose 时显示关闭按钮，关闭后停止轮询并隐藏。宽高以像素给出，请求广告时换算成 dp。
 */
public class PollStreamAdView extends FrameLayout {

    /**
     * Bound to the main looper, so the poll cycle and the views it touches run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout adContainer;
    private View closeView;

    private String adType;
    private String adCodeID;
    private int adWidth;
    private int adHeight;
    private int pollTime;
    private boolean canClose;
    private String ad_position;

    /**
     * polling stays true from startPoll until closeAd, even across a detach; closed blocks ads
     * that arrive after a close.
     */
    private boolean polling = false;
    private boolean closed = false;
    private TTNativeExpressAd currentAd;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
            // A poll time of zero or less loads once and does not repeat.
            if (polling && pollTime > 0) {
                // The next run is timed from the request, not from its answer: a pollTime of 30
                // gives a delay of 30000 ms.
                handler.postDelayed(this, pollTime * 1000L);
            }
        }
    };

    public PollStreamAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollStreamAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sc_view_poll_stream_ad, this, true);
        adContainer = (FrameLayout) findViewById(R.id.poll_ad_container);
        closeView = findViewById(R.id.poll_ad_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        closeView.setVisibility(GONE);
        // Nothing shows until the first ad has been rendered.
        setVisibility(GONE);
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdCodeID(String adCodeID) {
        this.adCodeID = adCodeID;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * @param pollTime 轮询间隔，单位秒
     */
    public void setPollTime(int pollTime) {
        this.pollTime = pollTime;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
        // The close button appears here only if an ad is already shown; otherwise showAdView sets
        // it when the first ad arrives.
        closeView.setVisibility(canClose && adContainer.getChildCount() > 0 ? VISIBLE : GONE);
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    /**
     * Loads at once and then every pollTime seconds; a second call restarts the cycle.
     */
    public void startPoll() {
        closed = false;
        polling = true;
        // Removing the pending run first keeps a second call from starting a parallel chain that
        // would load twice as often.
        handler.removeCallbacks(pollRunnable);
        handler.post(pollRunnable);
    }

    private void loadAd() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are sent in dp: an adWidth of 1080 px at density 3.0 becomes 360.
        AdManager.getInstance().loadAdByType(adType, adCodeID, 1, adWidth / density, adHeight / density, new SimpleAdCallback() {
            @Override
            public void onFeedLoaded(List<TTNativeExpressAd> ads) {
                // Only the first ad of the list is used, and a list arriving after closeAd is
                // dropped.
                if (closed || ads == null || ads.isEmpty()) {
                    return;
                }
                renderAd(ads.get(0));
            }

            @Override
            public void onError(int code, String message) {
                // A failed poll keeps the ad already on show; with none, the banner stays hidden.
                if (currentAd == null) {
                    setVisibility(GONE);
                }
            }
        });
    }

    private void renderAd(final TTNativeExpressAd ad) {
        // The listener is attached before render so that the render result reaches it.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                closeAd();
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
                StatisticsManager.getInstance().reportAd("1", adType, adCodeID, ad_position);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render drops only the new ad; the one on show, if any, stays.
                ad.destroy();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A render that finishes after closeAd destroys the new ad instead of showing it.
                if (closed) {
                    ad.destroy();
                    return;
                }
                showAdView(ad, view, width, height);
            }
        });
        ad.render();
    }

    /**
     * The new ad replaces the one on show, which is destroyed.
     */
    private void showAdView(TTNativeExpressAd ad, View view, float width, float height) {
        // The identity check keeps a repeated render success for the same ad from destroying the
        // ad on show.
        if (currentAd != null && currentAd != ad) {
            currentAd.destroy();
        }
        currentAd = ad;
        adContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        float density = getResources().getDisplayMetrics().density;
        // Render sizes come back in dp and are turned into pixels: 360 at density 3.0 gives 1080
        // px. A size of zero or less falls back to matching the parent's width or wrapping the
        // height.
        int w = width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.addView(view, new LayoutParams(w, h, Gravity.CENTER));
        closeView.setVisibility(canClose ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Closing stops the polling, destroys the ad on show and hides the banner until startPoll is
     * called again.
     */
    private void closeAd() {
        // closed is set before anything else, so results still in flight are discarded.
        closed = true;
        polling = false;
        handler.removeCallbacks(pollRunnable);
        releaseAd();
        setVisibility(GONE);
    }

    private void releaseAd() {
        adContainer.removeAllViews();
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling stopped by a detach resumes when the view comes back.
        if (polling && !closed) {
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending run is cancelled. polling stays set so onAttachedToWindow can restart
        // the cycle, and a request already sent can still render its ad.
        handler.removeCallbacks(pollRunnable);
    }
}
