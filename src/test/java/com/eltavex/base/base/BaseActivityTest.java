/*
 * Tests BaseActivity through a minimal subclass that counts onRefresh calls. The tests check that
 * a drag from the left edge finishes the screen only when it goes far enough, and that a drag
 * starting elsewhere moves nothing. They also check that scrollToFinishActivity finishes after a
 * delay rather than at once. Finally they check that tapping the loading view calls onRefresh
 * while it shows an error, but not while it shows loading.
 */
package com.eltavex.base.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltavex.base.R;
import com.eltavex.pick.TestSupport;
import com.eltavex.scratch.common.view.DataChangeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static class Screen extends BaseActivity {
        int refreshes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
        }

        @Override
        public void initViews() {
        }

        @Override
        public void initData() {
        }

        @Override
        protected void onRefresh() {
            refreshes++;
        }
    }

    @Test
    public void dragFromTheLeftEdgePastTheThresholdFinishesTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View decor = screen.getWindow().getDecorView();
        // Drag positions are fractions of the decor width, so the cases hold for any window size.
        int width = decor.getWidth();

        // Half way: the content slides back and the screen stays.
        touch(decor, 2, width / 4, width / 2);
        TestSupport.advance(500);
        assertFalse(screen.isFinishing());
        // A left of 0 on the content means it slid back after the half-way drag.
        assertEquals(0, screen.getSwipeBackLayout().getChildAt(0).getLeft());

        // A drag that starts away from the edge moves nothing.
        touch(decor, width / 4, width / 2, width - 2);
        TestSupport.advance(500);
        assertFalse(screen.isFinishing());

        // From x=2 through the middle to two pixels short of the right edge, with the same start
        // as the half-way drag but going further.
        touch(decor, 2, width / 2, width - 2);
        TestSupport.advance(500);
        assertTrue(screen.isFinishing());

        Screen other = Robolectric.buildActivity(Screen.class).setup().get();
        other.scrollToFinishActivity();
        // Right after the call the screen is not yet finishing; only the advance makes it so.
        assertFalse(other.isFinishing());
        TestSupport.advance(500);
        assertTrue(other.isFinishing());
    }

    @Test
    public void errorViewTapCallsOnRefreshButLoadingDoesNot() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        DataChangeView loading = (DataChangeView) screen.findViewById(R.id.base_loading_view);

        loading.showError("网络不给力", 0);
        // A down and an up at the same point, which counts as a tap.
        touch(loading, 10, 10);
        assertEquals(1, screen.refreshes);

        loading.showLoadingView();
        touch(loading, 10, 10);
        // Still 1: the tap made while loading added nothing.
        assertEquals(1, screen.refreshes);
    }

    /** A finger put down at the first x, moved through the others and lifted at the last. */
    private static void touch(View view, int... xs) {
        long start = SystemClock.uptimeMillis();
        // Every event uses the same y, so each drag is purely horizontal.
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Events are spaced 20 ms apart: for xs of (2, w/4, w/2) the down is at start, the
            // moves at +20 and +40, and the up at +60.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        TestSupport.advance(100);
    }
}
