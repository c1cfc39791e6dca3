/*
 * Shows a confirmation dialog from a fixed layout, with a title, scrollable HTML content and
 * submit, cancel and close controls. The chainable setters change views that were inflated in the
 * constructor. A click on any of the three controls dismisses the dialog and then calls the
 * matching OnActionListener method. Every dismiss goes through the overridden dismiss, including
 * Dialog's back-key and outside-touch cancel, so onDismiss reaches the listener on each close.
 */
package com.eltavex.scratch.common.dialog;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.BaseDialog;
import com.eltavex.base.utils.AppUtils;

public class QuireDialog extends BaseDialog {
    private OnActionListener listener;
    /**
     * When true, each of the three controls closes the dialog before the listener is notified.
     */
    private boolean dismissOnClick = true;

    public QuireDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        // The layout is set before the window setup, and the setters below rely on its views
        // already existing.
        setContentView(R.layout.sc_dialog_quire_layout);
        AppUtils.initDialogWindow(this);
    }

    public static QuireDialog create(Activity context) {
        return new QuireDialog(context);
    }

    @Override
    public void initViews() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_submit) {
                    // Because dismiss() calls onDismiss itself, the listener receives onDismiss
                    // before onSubmit here. The same order holds for cancel and close.
                    if (dismissOnClick)
                        dismiss();
                    if (listener != null)
                        listener.onSubmit();

                } else if (id == R.id.tv_cancel) {
                    if (dismissOnClick)
                        dismiss();
                    if (listener != null)
                        listener.onCancel();

                } else if (id == R.id.btn_close) {
                    if (dismissOnClick)
                        dismiss();
                    if (listener != null)
                        listener.onClose();

                }
            }
        };

        findViewById(R.id.tv_submit).setOnClickListener(click);

        findViewById(R.id.tv_cancel).setOnClickListener(click);

        findViewById(R.id.btn_close).setOnClickListener(click);

        TextView contentTV = (TextView) findViewById(R.id.tv_content);
        // Lets long content scroll inside the TextView itself rather than growing the dialog.
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public QuireDialog setTitleText(String titleText) {
        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        if (titleTV != null) {
            titleTV.setText(titleText);
        }
        return this;
    }

    public QuireDialog setSubmitText(String submitText) {
        TextView submitTV = (TextView) findViewById(R.id.tv_submit);
        if (submitTV != null) {
            submitTV.setText(submitText);
        }
        return this;
    }

    public QuireDialog setCancelText(String cancelText) {
        TextView cancelTV = (TextView) findViewById(R.id.tv_cancel);
        if (cancelTV != null) {
            cancelTV.setText(cancelText);
        }
        return this;
    }

    /**
     * Non-empty text is parsed as HTML, so tags such as <b> are rendered. Empty or null text skips
     * parsing and leaves the view blank.
     */
    public QuireDialog setContentText(String contentText) {
        TextView contentTV = (TextView) findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(contentText)) {
            contentTV.setText(Html.fromHtml(contentText));
        } else {
            contentTV.setText(contentText);
        }
        return this;

    }

    public QuireDialog setSubmitTextColor(int color) {
        TextView submitTV = (TextView) findViewById(R.id.tv_submit);
        if (submitTV != null) {
            submitTV.setTextColor(color);
        }
        return this;
    }

    public QuireDialog setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public QuireDialog setOutsideTouchCancel(boolean outsideTouchCancel) {
        setCanceledOnTouchOutside(outsideTouchCancel);
        return this;
    }

    public QuireDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every callback has an empty default, so a subclass overrides only the events it needs.
     */
    public abstract static class OnActionListener {

        public void onSubmit() {

        }

        public void onCancel() {

        }

        public void onDismiss() {

        }

        public void onClose() {

        }

    }

}
