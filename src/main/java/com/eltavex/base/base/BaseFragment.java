/*
 * Fragment base that wraps the subclass layout from getLayoutId inside a shared frame containing a
 * loading view. onCreateView builds the wrapper. onViewCreated then binds the loading view,
 * forwards its refresh callback to onRefresh and calls initViews. Changes to the visibility hint
 * go to onUserVisible or onUserInvisible. onDestroy resets the loading view and releases the
 * presenter.
 */
package com.eltavex.base.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltavex.base.R;
import com.eltavex.scratch.common.view.DataChangeView;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    /***********************************************值设置部分**********************************************/

    protected P presenter;

    /*********************************加载的布局View*****************************/
    //缺省页面
    private DataChangeView loadingView;
    private View mChildView;

    /***********************************************API部分**********************************************/

    /**
     * 获取当前Fragment加载的布局
     *
     * @return
     */
    protected abstract int getLayoutId();


    /**
     * 初始化View
     */
    protected abstract void initViews();


    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }


    protected View findViewById(int id) {
        return findViewSafe(id);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass instead of using the argument, and calls exactly
        // one of the two hooks on every change.
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }


    protected <T extends View> T findViewSafe(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so lookups
        // return null instead of throwing.
        if (getView() == null) {
            return null;
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) (getView().findViewById(id));
    }


    /***********************************************生命周期**********************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, null);

        // The subclass layout is inflated through the activity's inflater with no parent, so it
        // receives MATCH_PARENT params before it is added to the content_view frame.
        mChildView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        if (mChildView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mChildView.setLayoutParams(layoutParams);
            ((FrameLayout) rootView.findViewById(R.id.content_view)).addView(mChildView);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**初始化View*/
        loadingView = (DataChangeView) findViewById(R.id.base_loading_view);
        loadingView.setOnRefreshListener(new DataChangeView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseFragment.this.onRefresh();
            }
        });
        initViews();
    }


    protected void onRefresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingView != null) {
            loadingView.reset();
            loadingView = null;
        }

        // release clears the presenter's view and context and unsubscribes its subscriptions. The
        // field is then nulled so no later call reaches it.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        Runtime.getRuntime().gc();
    }


}
