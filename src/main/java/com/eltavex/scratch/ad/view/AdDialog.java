package com.eltavex.scratch.ad.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.BaseDialog;

/**
 * 插屏广告弹窗：把广告的 View 放进容器，关闭按钮或返回键关闭弹窗。
 */
public class AdDialog extends BaseDialog {

    private FrameLayout adContainer;

    public AdDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.sc_dialog_ad);
        // Taps outside do not close the dialog. Only the close button or back does.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Full width, with the height following the ad.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void initViews() {
        // setAdView uses adContainer, so it works only after initViews has run.
        adContainer = (FrameLayout) findViewById(R.id.ad_dialog_container);
        findViewById(R.id.ad_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The ad view may still sit in the container it was shown in before; it is taken out of it
     * first, since a view can have only one parent.
     */
    public void setAdView(View adView) {
        // Old ad views are removed even when adView is null, which leaves the dialog empty.
        adContainer.removeAllViews();
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
