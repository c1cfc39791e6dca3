/*
 * Wraps every subclass layout in a shared base layout that adds a DataChangeView overlay for
 * loading and error states, and installs a swipe-from-left gesture that closes the screen.
 * onCreate must run before the subclass calls setContentView, because findViewById returns null
 * until swipeBackHelper exists. setContentView then runs initViews and initData, in that order. On
 * Lollipop and later, content is drawn under a transparent status bar. The show* methods switch
 * visibility between the child view and the overlay.
 */
package com.eltavex.scratch.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltavex.base.base.TopBaseActivity;
import com.eltavex.scratch.R;
import com.eltavex.base.base.back.SwipeBackHelper;
import com.eltavex.base.base.back.SwipeBackLayout;
import com.eltavex.scratch.common.view.DataChangeView;
import com.eltavex.base.utils.AppUtils;

public abstract class BaseActivity extends TopBaseActivity {


    private DataChangeView loadingView;
    private SwipeBackHelper swipeBackHelper;
    private View mChildView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here, before any setContentView call, so that getSwipeBackLayout
        // and findViewById return real objects from this point on.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        swipeBackLayout.setScrollThresHold(0.8f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend behind the status bar
            // without the layout shifting when the bars change.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Both layouts are inflated with no parent. The inflated root's own layout params are
        // therefore not applied, and MATCH_PARENT is set by hand below.
        View baseView = getLayoutInflater().inflate(R.layout.sc_activity_base, null);
        mChildView = View.inflate(this, layoutResId, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mChildView.setLayoutParams(layoutParams);
        FrameLayout containerView = (FrameLayout) baseView.findViewById(R.id.container);
        containerView.addView(mChildView);
        // The overlay lookup must come after this line, because findViewById searches the window
        // content just installed.
        getWindow().setContentView(baseView);
        loadingView = (DataChangeView) findViewById(R.id.base_loading_view);
        // A refresh request from the overlay, such as a retry after an error, is routed to the
        // overridable onRefresh hook.
        loadingView.setOnRefreshListener(new DataChangeView.OnRefreshListener() {
            @Override public void onRefresh() {
                BaseActivity.this.onRefresh();
            }
        });
        initViews();
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (null != swipeBackHelper) {
            swipeBackHelper.onPostCreate();
        }
    }

    /**
     * Searches the window first, then falls back to the swipe helper when the window has no match.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        if (null != swipeBackHelper) {
            View v = super.findViewById(id);
            if (v == null && null != swipeBackHelper) {
                return (T) swipeBackHelper.findViewById(id);
            }
            return (T) v;
        } else {
            return null;
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (null != swipeBackHelper) {
            return swipeBackHelper.getSwipeBackLayout();
        } else {
            return null;
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        AppUtils.hideSoftInput(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    protected void showContent() {
        if (null != loadingView) {
            loadingView.reset();
            loadingView.setVisibility(View.GONE);
        }
        if (null != mChildView) {
            mChildView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadingView() {
        showLoading(false);
    }

    /**
     * With child set to false, as showLoadingView passes, the content stays visible under the
     * overlay. With true, the content is hidden but keeps its layout space.
     */
    protected void showLoading(boolean child) {
        if (child && null != mChildView) {
            mChildView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoadingView();
        }
    }

    protected void showErrorView() {
        showError(R.drawable.ic_net_error, getString(R.string.net_error));
    }

    /**
     * INVISIBLE rather than GONE keeps the content's size, so the layout does not jump when
     * showContent restores it.
     */
    protected void showError(int iconRes, String msg) {
        if (null != mChildView) {
            mChildView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showErrorMessage(msg, iconRes);
        }
    }

    /**
     * Sets the alpha of the whole window. For example, 0.5f renders everything at half opacity and
     * 1f restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes any later show* call a no-op through their null checks.
        if (null != loadingView) {
            loadingView.reset();
            loadingView = null;
        }
    }

    /**
     * Called when the overlay asks for a refresh. The default does nothing.
     */
    protected void onRefresh() {

    }

}
