/*
 * Provides a centered, animated dialog whose whole body is a View supplied by the caller. It is
 * configured through chainable setters that each return the same dialog.
 */
package com.eltavex.scratch.common.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.BaseDialog;
import com.eltavex.base.utils.AppUtils;

public class CommonDialog extends BaseDialog {

    public static CommonDialog create(Activity context) {
        return new CommonDialog(context);
    }

    public CommonDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        AppUtils.initDialogWindow(this);
    }

    @Override
    public void initViews() {
    }

    /**
     * Reruns the window setup after the content is attached; the LayoutParams overload below does
     * not rerun it.
     */
    public CommonDialog setContent(View view) {
        setContentView(view);
        AppUtils.initDialogWindow(this);
        return this;
    }

    public CommonDialog setContent(View view, ViewGroup.LayoutParams params) {
        setContentView(view, params);
        return this;
    }

    public CommonDialog setOutsideTouchCancel(boolean outsideTouchCancel) {
        setCanceledOnTouchOutside(outsideTouchCancel);
        return this;
    }

    public CommonDialog setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }
}
