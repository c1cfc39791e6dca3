/*
 * Dialog base that calls initViews right after a layout is set and keeps the owning activity until
 * the dialog is dismissed.
 */
package com.eltavex.base.base;

import android.app.Activity;
import android.support.v7.app.AppCompatDialog;

public abstract class BaseDialog extends AppCompatDialog {
    protected Activity mActivity;

    public BaseDialog(Activity context, int resStyle) {
        super(context, resStyle);
        mActivity = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared on dismiss, so subclasses must not use mActivity after dismissing.
        mActivity = null;
    }

    public abstract void initViews();

}
