/*
 * Dialog base that keeps the owning Activity in mActivity until dismiss clears it, and calls the
 * subclass initViews hook right after setContentView(int) inflates the layout.
 */
package com.eltavex.scratch.base;

import android.app.Activity;
import android.support.v7.app.AppCompatDialog;

public abstract class BaseDialog extends AppCompatDialog {

    protected Activity mActivity;

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        mActivity = context;
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        mActivity = null;
    }

    public abstract void initViews();

}
