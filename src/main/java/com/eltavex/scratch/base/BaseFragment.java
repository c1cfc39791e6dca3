/*
 * Fragment base that places the subclass layout from getLayoutId inside a shared base layout with
 * a DataChangeView overlay. onViewCreated connects the overlay's refresh callback to onRefresh and
 * then calls initViews. Visibility hint changes are forwarded to onUserVisible and
 * onUserInvisible. One lazily created LoadingDialog serves as the progress indicator. onDestroy
 * resets the overlay and detaches whatever presenter the field holds.
 */
package com.eltavex.scratch.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltavex.scratch.R;
import com.eltavex.scratch.common.view.DataChangeView;
import com.eltavex.scratch.common.view.LoadingDialog;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    private DataChangeView loadingView;

    private View mChildView;

    protected LoadingDialog progressDialog;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.sc_fragment_base, null);
        // Inflated with no parent through the host activity's inflater. The layout's root params
        // are therefore dropped and replaced by MATCH_PARENT below.
        mChildView = this.getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        if (null != mChildView) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mChildView.setLayoutParams(layoutParams);
            FrameLayout containerView = (FrameLayout) baseView.findViewById(R.id.content_view);
            containerView.addView(mChildView);
        }
        return baseView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is already set once onCreateView has returned, so the overlay can be found
        // here.
        loadingView = (DataChangeView) findViewById(R.id.base_loading_view);
        loadingView.setOnRefreshListener(new DataChangeView.OnRefreshListener() {
            @Override public void onRefresh() {
                BaseFragment.this.onRefresh();
            }
        });
        initViews();
    }

    protected View findViewById(int id) {
        return findView(id);
    }

    /**
     * The hint can change before the view exists, so the visible and invisible hooks may run while
     * findView still returns null.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    protected void onUserVisible() {

    }

    protected void onUserInvisible() {

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected <T extends View> T findView(int id) {
        // Returns null before the view is created or after it is destroyed. The cast is unchecked,
        // so asking for the wrong type fails where the result is used.
        return getView() == null ? null : (T) getView().findViewById(id);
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

    protected void showErrorMessage(String msg) {
        showError(R.drawable.ic_net_error, msg);
    }

    /**
     * Only passes the message and icon to the overlay and does not change its visibility, so the
     * error appears only when the overlay is already shown.
     */
    protected void showError(int iconRes, String msg) {
        if (null != mChildView) {
            mChildView.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.showErrorMessage(msg, iconRes);
        }
    }

    protected void showProgressDialog(String msg) {
        // Nothing is shown when the fragment has no host or the host is finishing.
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this.getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null &&
                progressDialog.isShowing() &&
                !this.getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
        // The reference is always dropped, so the next showProgressDialog builds a fresh dialog.
        progressDialog = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadingView) {
            loadingView.reset();
            loadingView = null;
        }
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        // Asks the runtime for a garbage collection after the references above are cleared.
        Runtime.getRuntime().gc();
    }

    protected void onRefresh() {

    }

}
