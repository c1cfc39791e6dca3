/*
 * Shows a centered confirm dialog with a title, HTML content and submit, cancel and close
 * controls, set up through setters that return the dialog for chaining. The constructor sets the
 * layout first, so the setters' findViewById lookups find their views. One shared click listener
 * handles all three buttons. Because each click calls dismiss before the button's callback, and
 * dismiss reports onDismiss, a callback sees onDismiss before onSubmit, onCancel or onClose.
 */
package com.eltavex.base.common.dialog;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.BaseDialog;
import com.eltavex.base.utils.AppUtils;

public class QuireDialog extends BaseDialog {
    private Callback callback;
    /**
     * Nothing in this class changes it, so every button click dismisses the dialog.
     */
    private boolean dismissOnClick = true;

    public QuireDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_quire_layout);
        AppUtils.initDialogWindow(this);
    }


    public static QuireDialog create(Activity context) {
        return new QuireDialog(context);
    }

    @Override
    public void initViews() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_submit) {
                    // Dismissing first means onDismiss reaches the callback before onSubmit.
                    if (dismissOnClick) dismiss();
                    if (callback != null) callback.onSubmit();
                } else if (v.getId() == R.id.tv_cancel) {
                    if (dismissOnClick) dismiss();
                    if (callback != null) callback.onCancel();
                } else if (v.getId() == R.id.btn_close) {
                    if (dismissOnClick) dismiss();
                    if (callback != null) callback.onClose();
                }

            }
        };
        findViewById(R.id.tv_submit).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
        findViewById(R.id.btn_close).setOnClickListener(listener);

        TextView tvContent = findViewById(R.id.tv_content);
        // Together with a height limit in the layout, this lets long content scroll inside the
        // text view instead of growing the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void dismiss() {
        // Any dismissal, whether from a button or elsewhere, notifies the callback here once it is
        // set.
        super.dismiss();
        if (callback != null) callback.onDismiss();
    }

    public QuireDialog setTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }

    public QuireDialog setSubmitText(String text) {
        TextView tvSubmit = findViewById(R.id.tv_submit);
        if (tvSubmit != null) {
            tvSubmit.setText(text);
        }
        return this;
    }

    public QuireDialog setCancelText(String text) {
        TextView tvCancel = findViewById(R.id.tv_cancel);
        if (tvCancel != null) {
            tvCancel.setText(text);
        }
        return this;
    }

    /**
     * Non-empty text is read as HTML markup. Null or empty text is set directly, clearing the
     * view. Unlike the other setters, there is no null check, so the layout must contain
     * tv_content.
     */
    public QuireDialog setContent(String text) {
        TextView tvContent = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(text)) {
            tvContent.setText(Html.fromHtml(text));
        } else {
            tvContent.setText(text);
        }
        return this;
    }

    public QuireDialog setSubmitTextColor(int color) {
        TextView tvSubmit = findViewById(R.id.tv_submit);
        if (tvSubmit != null)
            tvSubmit.setTextColor(color);
        return this;
    }


    /**
     * Wraps setCancelable, which returns nothing, so the flag can be set inside a chain.
     */
    public QuireDialog setCancelableFlag(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public QuireDialog setOutsideCancelable(boolean outsideCancelable) {
        setCanceledOnTouchOutside(outsideCancelable);
        return this;
    }

    public QuireDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * All methods have empty bodies, so a caller overrides only the events it needs.
     */
    public static abstract class Callback {
        /***
         * 提交
         */
        public void onSubmit() {
        }

        /***
         * 取消
         */
        public void onCancel() {
        }

        /***
         * 弹窗消失
         */
        public void onDismiss() {
        }

        /**
         * 关闭
         */
        public void onClose() {
        }

    }
}
