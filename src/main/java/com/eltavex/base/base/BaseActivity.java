/*
 * Base screen that wraps each subclass layout in a shared frame holding a loading view, adds
 * swipe-to-close from the left edge, and draws content under a transparent status bar on Lollipop
 * and later. A subclass calls setContentView with its layout id. That call builds the wrapper and
 * then calls initViews followed by initData. The loading view's refresh callback is forwarded to
 * onRefresh. The swipe helper created in onCreate is also used by findViewById and
 * getSwipeBackLayout, so those calls need onCreate to have run first.
 */
package com.eltavex.base.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltavex.base.R;
import com.eltavex.base.base.back.SwipeBackHelper;
import com.eltavex.base.base.back.SwipeBackLayout;
import com.eltavex.scratch.common.view.DataChangeView;
import com.eltavex.base.utils.AppUtils;

public abstract class BaseActivity extends TopBaseActivity {
    private DataChangeView loadingView;
    private SwipeBackHelper swipeBackHelper;
    private View mChildView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before getSwipeBackLayout is called just below, and before any
        // findViewById, because both return null while it is unset.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();
        /** 默认启用滑动关闭*/
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        {
            // 左侧边缘滑动
            swipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            swipeBackLayout.setScrollThresHold(0.8f);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Both layouts are inflated with no parent, so the child gets explicit MATCH_PARENT params
        // below instead of params taken from a parent.
        View rootView = this.getLayoutInflater().inflate(R.layout.activity_base, null);
        mChildView = View.inflate(this, layoutResID, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mChildView.setLayoutParams(layoutParams);
        ((FrameLayout) rootView.findViewById(R.id.container)).addView(mChildView);
        getWindow().setContentView(rootView);
        // The lookup happens only after the root is set on the window, because the overridden
        // findViewById searches the window's views and then the helper.
        loadingView = (DataChangeView) findViewById(R.id.base_loading_view);
        loadingView.setOnRefreshListener(new DataChangeView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseActivity.this.onRefresh();
            }
        });

        // initViews runs before initData, so data loading can rely on views already being bound.
        initViews();
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (swipeBackHelper != null) {
            swipeBackHelper.onPostCreate();
        }
    }

    @Override
    public View findViewById(int id) {
        // Returns null for every id until onCreate has created the helper.
        if (swipeBackHelper == null)
            return null;
        View view = super.findViewById(id);
        // Falls back to the helper's own lookup when the window hierarchy does not contain the id.
        if (view == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackHelper != null) {
            return swipeBackHelper.getSwipeBackLayout();
        } else {
            return null;
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        // Throws if called before onCreate, because getSwipeBackLayout returns null until the
        // helper exists.
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动结束Activity
     */
    public void scrollToFinishActivity() {
        AppUtils.hideSoftInput(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    protected void onRefresh() {
    }

    /**
     * 设置当前的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // alpha applies to the whole window: 1.0f is opaque and smaller values dim everything,
        // including the content.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity that never called setContentView; the view is reset
        // before the reference is dropped.
        if (loadingView != null) {
            loadingView.reset();
            loadingView = null;
        }
    }

    /**
     * 初始化views
     */
    public abstract void initViews();

    /**
     * 逻辑数据返回
     */
    public abstract void initData();

}
