/*
 * Drives the scratch-card home screen: when the page is resumed or becomes visible it asks
 * ScratchIndexPresenter to load data, and the presenter answers through showScratchIndex or
 * showRequestError. A successful response sets up the reward-video and insert-ad state, then fills
 * the card list or shows an empty panel with a countdown that reloads when it runs out. Tapping a
 * card opens ScratchActivity in one of two ways: directly, or after a reward video (sometimes
 * preceded by a confirmation dialog) that yields a coupon code. The insertAdShowing flag links the
 * insert ad to the one-time tips dialog, which is held back until the ad is dismissed or fails.
 */
package com.eltavex.scratch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eltavex.scratch.R;
import com.eltavex.scratch.adapter.ScratchCardAdapter;
import com.eltavex.scratch.ad.callback.ActivityAdCallback;
import com.eltavex.scratch.ad.loader.AdManager;
import com.eltavex.scratch.ad.loader.AdSettings;
import com.eltavex.scratch.ad.loader.InsertAdManager;
import com.eltavex.scratch.ad.loader.RewardVideoManager;
import com.eltavex.scratch.base.BaseFragment;
import com.eltavex.scratch.base.adapter.BaseQuickAdapter;
import com.eltavex.scratch.bean.AdConfig;
import com.eltavex.scratch.bean.ScratchIndexBean;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.common.dialog.CommonDialog;
import com.eltavex.scratch.common.model.TopSpaceItemDecoration;
import com.eltavex.scratch.common.view.CommentTitleView;
import com.eltavex.scratch.contract.IndexContract;
import com.eltavex.scratch.presenter.ScratchIndexPresenter;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.base.utils.ScreenUtils;
import com.eltavex.scratch.utils.SpUtils;
import com.eltavex.scratch.utils.ToastUtils;

import java.util.List;

import rx.functions.Action1;

/**
 * 刮刮卡首页
 */
public class ScratchIndexFragment extends BaseFragment<ScratchIndexPresenter> implements IndexContract.IndexView {

    private ScratchCardAdapter cardAdapter;
    private RecyclerView mRecyclerView;
    private TextView timeCounterView;
    private LinearLayout emptyTimesLayout;
    private CountDownTimer countDownTimer;
    private boolean showBackButton;
    /**
     * Set from each response and true only when look_video_ad is exactly "1"; together with
     * adConfig it decides whether a card tap goes through a reward video.
     */
    private boolean lookVideoAd = false;
    /**
     * Becomes true after the first successful load and is never reset, so later visibility changes
     * do not reload.
     */
    private boolean dataLoaded = false;
    /**
     * When null, tapping a card opens the scratch screen directly, passing "0" and an empty coupon
     * code.
     */
    private AdConfig adConfig;
    private SwipeRefreshLayout refreshLayout;
    private ScratchIndexBean.PopupBean popup;
    /**
     * Returned to the ad manager from each callback's isShowing so it can tell whether this page
     * is on screen.
     */
    private boolean visibleToUser = false;
    /**
     * Raised by loadInsertAd when an insert ad is expected and cleared on its dismiss or error;
     * while it is true, the tips dialog returns early and the finish-insert ad is skipped.
     */
    private boolean insertAdShowing = false;

    /**
     * The flag travels in the arguments bundle under "show_back", and onCreate reads it back; when
     * there are no arguments it stays false.
     */
    public static ScratchIndexFragment newInstance(boolean showBackButton) {
        ScratchIndexFragment fragment = new ScratchIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back", showBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showBackButton = getArguments().getBoolean("show_back");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here and detached and nulled in onDestroyView, which is why
        // several callers check it for null first.
        presenter = new ScratchIndexPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initViews() {
        CommentTitleView titleView = (CommentTitleView) findViewById(R.id.title_view);
        titleView.setOnTitleClickListener(new CommentTitleView.OnTitleClickListener() {
            @Override
            public void onBackClick(View v) {
                super.onBackClick(v);
                // Back is forwarded only when the host is a ScratchIndexActivity; in any other
                // host, only the listener's default behaviour runs.
                if (getActivity() != null && getActivity() instanceof ScratchIndexActivity) {
                    ((ScratchIndexActivity) getActivity()).onBackPressed();
                }
            }

            @Override
            public void onRightClick(View v) {
                super.onRightClick(v);
                SchemeRouter.openActivity(CashExchangeActivity.class.getName());
            }
        });
        titleView.setBackVisibility(showBackButton ? View.VISIBLE : View.GONE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.app_style));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh passes false, while resume, visibility, countdown expiry and the
                // base refresh hook all pass true.
                presenter.loadData(false);
            }
        });

        LinearLayout scratchCountLayout = (LinearLayout) findViewById(R.id.scratch_count_layout);
        ConstraintLayout.LayoutParams countLP = (ConstraintLayout.LayoutParams) scratchCountLayout.getLayoutParams();
        // The top margin scales with screen width; for a 1080 px wide screen, 1080 * 334 / 375 is
        // about 961, and multiplying by 0.455 and truncating gives about 437 px.
        int refreshTipsHeight = (int) ((AppUtils.getScreenWidth() * 334 / 375) * 0.455);
        countLP.topMargin = refreshTipsHeight;

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new TopSpaceItemDecoration(ScreenUtils.dpToPx(16.0F)));
        mRecyclerView.setHasFixedSize(true);
        // Starts with no data; showScratchIndex supplies the list through setNewData.
        cardAdapter = new ScratchCardAdapter(null);
        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The card is taken from the clicked view's tag rather than from the position, so
                // clicks on untagged views are ignored.
                if (view.getTag() != null) {
                    ScratchIndexBean.CardListBean cardBean = (ScratchIndexBean.CardListBean) view.getTag();
                    if (cardBean != null) {
                        if (adConfig != null) {
                            // The confirmation dialog appears only when a video is required and
                            // the user has not stored the "don't show again" choice; otherwise the
                            // video starts at once.
                            if (lookVideoAd && !SpUtils.getInstance().getBoolean("not_show_scratch_video_dialog", false)) {
                                showScratchVideoDialog(cardBean.getCode());
                            } else {
                                requestCouponAndStart(cardBean.getCode());
                            }
                        } else {
                            ScratchActivity.startScratchActivity(cardBean.getCode(), "0", "");
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(cardAdapter);

        emptyTimesLayout = (LinearLayout) findViewById(R.id.empty_times);
        timeCounterView = (TextView) findViewById(R.id.scratch_time_counter);

        // The empty panel is stretched only when the leftover height exceeds 268 dp; otherwise its
        // layout height is kept.
        int height = AppUtils.getScreenHeight() - refreshTipsHeight - ScreenUtils.dpToPx(252.0F);
        if (height > ScreenUtils.dpToPx(268.0F)) {
            emptyTimesLayout.getLayoutParams().height = height;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page loads on resume; a hidden page waits for onUserVisible.
        if (getUserVisibleHint()) {
            if (presenter != null) {
                presenter.loadData(true);
            }
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        visibleToUser = false;
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        visibleToUser = true;

        // Reloads on becoming visible only if no load has succeeded yet and the fragment is
        // resumed, so data loaded earlier is not fetched again.
        if (presenter != null && !dataLoaded && isResumed()) {
            presenter.loadData(true);
        }

        if (presenter != null) {
            // The insert ad is tried on every visibility change; after it has been shown once,
            // loadInsertAd no longer raises insertAdShowing.
            loadInsertAd();
        }

        // The pending flag is consumed (reset to false) before showing, so the finish-insert ad
        // appears at most once per set. It is skipped while the regular insert ad is in progress.
        if (InsertAdManager.getInstance().isFinishInsertPending()) {
            InsertAdManager.getInstance().setFinishInsertPending(false);
            if (!insertAdShowing) {
                InsertAdManager.getInstance().showScratchFinishInsertAd(getActivity(), new ActivityAdCallback() {
                    @Override
                    public void onBannerLoaded(View bannerView) {
                        // Once the finish banner has loaded, its config is cleared and the feature
                        // is disabled so it cannot appear again.
                        InsertAdManager.getInstance().setFinishAdConfig(null);
                        InsertAdManager.getInstance().setFinishInsertEnabled(false);
                    }

                    @Override
                    public void onAdDismiss() {
                        InsertAdManager.getInstance().preloadInsertAd();
                    }

                    @Override
                    public boolean isShowing() {
                        return visibleToUser;
                    }

                    @Override
                    public Activity getActivity() {
                        return ScratchIndexFragment.this.getActivity();
                    }

                    @Override
                    public void onFeedLoaded(List<TTNativeExpressAd> ads) {
                        super.onFeedLoaded(ads);
                        // Shown only if the page is still visible when the feed arrives; this path
                        // passes 2 where the regular insert path passes 1.
                        if (getUserVisibleHint()) {
                            InsertAdManager.getInstance().showInsertAd(getActivity(), this, 2);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sc_fragment_scratch_index;
    }

    /**
     * 加载屏显广告
     */
    private void loadInsertAd() {
        // insertAdShowing is raised only when the insert has not been shown yet, is enabled, and
        // has a non-empty code, but the show call below is made in every case.
        if (!InsertAdManager.getInstance().isInsertShown() && InsertAdManager.getInstance().isScratchInsertEnabled() && !TextUtils.isEmpty(AdSettings.getInstance().getScratchInsertCode())) {
            insertAdShowing = true;
        }
        InsertAdManager.getInstance().showScratchInsertAd(getActivity(), new ActivityAdCallback() {
            @Override
            public void onBannerLoaded(View bannerView) {
                Logger.v("InsertAdManager", " onAdShow ");
                // Marking the insert as shown makes the condition in loadInsertAd false on later
                // calls.
                InsertAdManager.getInstance().setInsertShown(true);
            }

            @Override
            public void onAdDismiss() {
                // The flag must be cleared before showScratchTipsDialog is called, because that
                // method returns immediately while the flag is true.
                insertAdShowing = false;
                showScratchTipsDialog();
                InsertAdManager.getInstance().preloadInsertAd();
            }

            @Override
            public void onError(int code, String message) {
                insertAdShowing = false;
                // No ad came up, so the tips dialog that waited for it is offered now.
                showScratchTipsDialog();
            }

            @Override
            public boolean isShowing() {
                return visibleToUser;
            }

            @Override
            public Activity getActivity() {
                return ScratchIndexFragment.this.getActivity();
            }

            @Override
            public void onFeedLoaded(List<TTNativeExpressAd> ads) {
                super.onFeedLoaded(ads);
                if (getUserVisibleHint()) {
                    InsertAdManager.getInstance().showInsertAd(getActivity(), this, 1);
                }
            }
        });
    }

    /**
     * The base class's refresh hook reloads with the same true argument that onResume uses.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        presenter.loadData(true);
    }

    @Override
    public void showLoadingView() {
        showProgressDialog("加载中，请稍后...");
    }

    @Override
    public void showScratchIndex(ScratchIndexBean response) {
        closeProgressDialog();
        showContent();
        // dataLoaded is set here, and only here, which prevents the reload in onUserVisible.
        dataLoaded = true;
        refreshLayout.setRefreshing(false);
        lookVideoAd = !TextUtils.isEmpty(response.getLook_video_ad()) && "1".equals(response.getLook_video_ad());
        adConfig = response.getAd_type_config();
        // Preloads a reward video only when cards require one and none is already cached.
        if (lookVideoAd && !AdManager.getInstance().hasRewardCached()) {
            RewardVideoManager.getInstance().preloadScratchCardAd(AdSettings.getInstance().getRewardVideoCode());
        }

        popup = response.getPopup();

        // The insert settings from this response are stored before loadInsertAd runs so that its
        // enable and code checks see current values; the tips dialog that follows is skipped if
        // loadInsertAd has just raised insertAdShowing.
        InsertAdManager.getInstance().setScratchInsertEnabled("1".equals(response.getScreen_ad_show()));
        InsertAdManager.getInstance().setInsertCodeFromConfig(response.getScreen_ad_config());
        loadInsertAd();
        showScratchTipsDialog();

        TextView scratchCashCardView = (TextView) findViewById(R.id.scratch_cash_card);
        TextView scratchCardCountView = (TextView) findViewById(R.id.scratch_card_count);
        scratchCashCardView.setText(response.getExchange_coupon());
        scratchCardCountView.setText(response.getCard_num());

        // The notice strip is shown only when the popup has non-empty intro text, which is
        // rendered as HTML.
        if (popup != null && !TextUtils.isEmpty(popup.getIntro())) {
            findViewById(R.id.scratch_notice_layout).setVisibility(View.VISIBLE);
            TextView noticeText = (TextView) findViewById(R.id.scratch_notice_txt);
            noticeText.setText(Html.fromHtml(popup.getIntro()));
        } else {
            findViewById(R.id.scratch_notice_layout).setVisibility(View.GONE);
        }

        // A non-empty card list fills the adapter and returns early, skipping the empty panel and
        // the countdown.
        if (response.getMy_card() != null) {
            List<ScratchIndexBean.CardListBean> cards = response.getMy_card().getCard_list();
            if (cards != null && cards.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyTimesLayout.setVisibility(View.GONE);
                cardAdapter.setNewData(cards);
                return;
            }
        }

        mRecyclerView.setVisibility(View.GONE);
        emptyTimesLayout.setVisibility(View.VISIBLE);
        // count_down is read as seconds; an empty, non-numeric, zero or negative value leaves 0
        // and shows the manual refresh prompt.
        String countDown = response.getCount_down();
        long countDownSecond = 0;
        if (!TextUtils.isEmpty(countDown)) {
            try {
                countDownSecond = Long.parseLong(countDown);
            } catch (NumberFormatException ignored) {
            }
        }

        if (countDownSecond > 0) {
            startCountDown(countDownSecond);
        } else {
            timeCounterView.setText("请手动刷新");
        }

        TextView timerDespView = (TextView) findViewById(R.id.scratch_timer_desp);
        if (!TextUtils.isEmpty(response.getDescribe())) {
            timerDespView.setText(Html.fromHtml(response.getDescribe()));
        } else {
            // Fallback description used when the response has none.
            timerDespView.setText(Html.fromHtml("每天 <font color=\"#FF4E33\">00:00 12:00 17:00 20:00</font> 4个时段刷新卡片</br>每个时段都会有现金大奖卡片"));
        }
    }

    /**
     * 显示刮刮卡提示弹窗
     */
    private void showScratchTipsDialog() {
        // Skipped while an insert ad is pending; the insert ad's dismiss and error callbacks call
        // it again.
        if (insertAdShowing) {
            return;
        }
        if (popup != null && "1".equals(popup.getIs_show())) {
            // Shown at most once per install because of the stored flag; an empty intro returns
            // without setting the flag, so a later response can still show the dialog.
            if (!SpUtils.getInstance().getBoolean("has_show_scratch_tips", false)) {
                String content = popup.getIntro();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                String title = popup.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = "赚钱说明";
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The flag is stored only after the activity check passes, so an attempt while
                    // the activity is finishing does not use up the one showing.
                    SpUtils.getInstance().putBoolean("has_show_scratch_tips", true);
                    CommonDialog dialog = CommonDialog.create(getActivity());
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.sc_dialog_scratch_tips, null);
                    TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                    titleView.setText(title);
                    TextView contentText = (TextView) view.findViewById(R.id.tv_desc);
                    contentText.setText(Html.fromHtml(content));
                    view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContent(view);
                    // The dialog cannot be cancelled by the back key or by an outside touch, so
                    // the submit button is the only way to close it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * 弹出视频弹窗
     */
    private void showScratchVideoDialog(final String code) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            CommonDialog dialog = CommonDialog.create(getActivity());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.sc_dialog_scratch_video, null);
            TextView notShowTips = (TextView) view.findViewById(R.id.not_show_tips);
            // "Don't show again" starts selected, and each tap toggles it; the choice is stored
            // only when the user confirms.
            notShowTips.setSelected(true);
            notShowTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notShowTips.isSelected()) {
                        notShowTips.setSelected(false);
                    } else {
                        notShowTips.setSelected(true);
                    }
                }
            });
            view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming starts the video and, if the box is still selected, stores the
                    // flag so that later taps skip this dialog; cancel stores nothing and starts
                    // no video.
                    requestCouponAndStart(code);
                    if (notShowTips.isSelected()) {
                        SpUtils.getInstance().putBoolean("not_show_scratch_video_dialog", true);
                    }
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContent(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * 播放视频，拿到结果后跳转到刮刮卡
     */
    private void requestCouponAndStart(final String code) {
        // The scratch screen opens with "1" and the returned coupon only when the emitted code is
        // non-empty; an empty code opens nothing.
        RewardVideoManager.getInstance().showRewardVideoWithConfig(adConfig, "刮刮乐", "1", "1").subscribe(new Action1<String>() {
            @Override
            public void call(String couponCode) {
                if (!TextUtils.isEmpty(couponCode)) {
                    ScratchActivity.startScratchActivity(code, "1", couponCode);
                }
            }
        });
    }

    private void startCountDown(long countDownSecond) {
        // Any running timer is cancelled first so that only one countdown updates the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownSecond <= 0) {
            return;
        }
        countDownTimer = new CountDownTimer(countDownSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For 3725 s left: hours = 3725 / 3600 = 1, minutes = (3725 - 3600) / 60 = 2,
                // seconds = 3725 - 3600 - 120 = 5, shown as "01:02:05".
                long leftTime = millisUntilFinished / 1000;

                long leftHour = leftTime / 3600;
                long leftMin = (leftTime - leftHour * 3600) / 60;
                long leftSecond = leftTime - leftHour * 3600 - leftMin * 60;

                timeCounterView.setText(String.format("%s:%s:%s", padTwoDigits(leftHour), padTwoDigits(leftMin), padTwoDigits(leftSecond)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the page reloads, so a new response either shows cards
                // or starts a new countdown.
                presenter.loadData(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Pads only single-character values: 5 gives "05", 12 stays "12", and 100 stays "100".
     */
    private String padTwoDigits(long digit) {
        StringBuilder builder = new StringBuilder();
        builder.append(digit);
        if (builder.length() > 1) {
            return builder.toString();
        } else {
            return "0" + builder.toString();
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showRequestError(int code, String errorMsg) {
        ToastUtils.showToast(errorMsg);
        closeProgressDialog();
        refreshLayout.setRefreshing(false);
        showErrorMessage(errorMsg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        // The timer is cancelled because its onFinish calls the presenter, which was nulled just
        // above.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
