/*
 * Consent dialog with two tappable links and agree and cancel buttons; each link opens a web page
 * titled for the agreement it names. Both buttons dismiss the dialog first and then notify an
 * optional listener. The fluent setters return this, so a caller can chain options before show.
 */
package com.eltavex.pick.start.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.base.BaseDialog;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.pick.webview.ui.WebViewActivity;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    public static PrivacyDialog create(Activity context) {
        return new PrivacyDialog(context);
    }

    public PrivacyDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_privacy_service);
        AppUtils.initDialogWindow(this);
    }

    @Override
    public void initViews() {
        TextView textView = (TextView) findViewById(R.id.dialog_provacy_text);
        // Offsets index this string: 《服务协议》 occupies 5 to 10 and 《隐私政策》 occupies 12 to 17, so the
        // end-exclusive ranges 5–11 and 12–18 cover each bracketed title exactly. Editing the text
        // means recounting them.
        SpannableString spannableString = new SpannableString("阅读完整版《服务协议》及《隐私政策》");
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#28A9FF"));
        // Each range gets its own color span object, since setting one span object again on the
        // same text moves it rather than copying it.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#28A9FF")), 5, 11,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fcsBlue, 12, 18,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.loadUrl(getContext(), "http://docs.example/terms.html", "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the default link underline, keeping only the color.
                ds.setUnderlineText(false);
            }
        }, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.loadUrl(getContext(), "http://docs.example/terms.html", "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the text view would not deliver taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Turns the dialog into a single-button notice by hiding cancel, its divider line and the tips
     * text, and relabelling submit. It works on views set up in the constructor, so it can run
     * right after create.
     */
    public PrivacyDialog showSubmitOnly() {
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_line).setVisibility(View.GONE);
        findViewById(R.id.dialog_provacy_tips).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_submit)).setText("确定");
        return this;
    }

    public PrivacyDialog setCancelableFlag(boolean flag) {
        setCancelable(flag);
        return this;
    }

    public PrivacyDialog setOutsideCancelableFlag(boolean flag) {
        setCanceledOnTouchOutside(flag);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss before calling the listener, so the dialog is already closing when
        // the listener runs, even if the listener finishes the activity.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_submit:
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                break;
        }
    }

    public PrivacyDialog setListener(PrivacyDialogListener listener) {
        this.listener = listener;
        return this;
    }

    private PrivacyDialogListener listener;

    /**
     * Both methods are empty defaults, so callers override only the button they care about.
     */
    public static abstract class PrivacyDialogListener {

        public void onCancel() {

        }

        public void onAgree() {

        }
    }
}
