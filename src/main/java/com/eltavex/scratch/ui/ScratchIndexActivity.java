package com.eltavex.scratch.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eltavex.scratch.R;
import com.eltavex.scratch.base.BaseActivity;

/**
 * 刮刮卡首页 Activity：承载 ScratchIndexFragment（带返回按钮）
 */
public class ScratchIndexActivity extends BaseActivity {

    /**
     * Set either from a restored fragment in initViews or by initData; it stays null until then,
     * hence the null checks in onResume and onPause.
     */
    private ScratchIndexFragment indexFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_scratch_index);
    }

    @Override
    public void initViews() {
        // A fragment restored with the activity is reused instead of adding a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.scratch_index_container);
        if (fragment instanceof ScratchIndexFragment) {
            indexFragment = (ScratchIndexFragment) fragment;
        }
    }

    @Override
    public void initData() {
        // Only when no page was restored is a new one added; replace keeps the container holding a
        // single page.
        if (indexFragment == null) {
            indexFragment = ScratchIndexFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scratch_index_container, indexFragment)
                    .commit();
        }
    }

    /**
     * Like a pager host, the page is told it is visible whenever this screen comes to the front
     * (this runs before the fragment's own onResume), and invisible when it leaves.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (indexFragment != null) {
            indexFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (indexFragment != null) {
            indexFragment.setUserVisibleHint(false);
        }
    }
}
