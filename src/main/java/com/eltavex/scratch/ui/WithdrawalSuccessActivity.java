/*
 * Shows the withdrawal-success page and sends the user back from either its OK button or its
 * title-bar back button. Callers open it through startSuccessActivity, which puts the tips text
 * under the "tips" extra, and initData renders that text as HTML.
 */
package com.eltavex.scratch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.BaseActivity;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.common.view.CommentTitleView;

public class WithdrawalSuccessActivity extends BaseActivity {

    public static void startSuccessActivity(String tips) {
        // The intent is built and started through SchemeRouter by activity class name rather than
        // by constructing it directly.
        Intent intent = SchemeRouter.createIntent(WithdrawalSuccessActivity.class.getName());
        intent.putExtra("tips", tips);
        SchemeRouter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_withdrawal_success);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.success_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CommentTitleView titleView = (CommentTitleView) findViewById(R.id.title_view);
        titleView.setOnTitleClickListener(new CommentTitleView.OnTitleClickListener() {
            @Override
            public void onBackClick(View v) {
                super.onBackClick(v);
                onBackPressed();
            }
        });
        // Only the right-hand title element is made visible here; no right-click handler is set.
        titleView.setRightVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        String tips = getIntent().getStringExtra("tips");
        // A missing or empty extra leaves the layout's default tips text in place.
        if (!TextUtils.isEmpty(tips)) {
            TextView tipsView = (TextView) findViewById(R.id.success_tips);
            tipsView.setText(Html.fromHtml(tips));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
