/*
 * attachToActivity must run before any drag or slide, since contentView stays null until then and
 * the touch handlers and scrollToFinishActivity check for it. The touch overrides feed
 * ViewDragHelper, whose DragCallback keeps the captured content between 0 and its width
 * horizontally and at top 0. On release the callback picks a target, and slideTo animates there
 * with a ValueAnimator. Both drag and slide record the offset in contentLeft, which onLayout
 * reapplies. New touches are ignored while a slide runs.
 */
package com.eltavex.base.base.back;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets it be dragged to the right from the left edge. Released past
 * the scroll threshold (a fraction of the width) the content slides out and the activity finishes;
 * otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    private static final int SLIDE_DURATION = 250;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private int edgeFlags = ViewDragHelper.EDGE_LEFT;
    /**
     * Release must pass this fraction: on a 1080 px width, left must exceed 324 px.
     */
    private float scrollThreshold = 0.3f;
    private boolean enable = true;
    /**
     * Current horizontal offset of the content, 0 at rest, kept so a relayout does not snap it
     * back.
     */
    private int contentLeft;
    private ValueAnimator slideAnimator;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * Which edges start a drag, as ViewDragHelper.EDGE_* flags (1 = the left edge). Only a drag from
     * the left edge moves the content.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        // Kept here as well because tryCaptureView checks it; the helper's setting only decides
        // which edges report touches.
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * The fraction of the width (between 0 and 1) a drag must pass to finish the activity.
     */
    public void setScrollThresHold(float threshold) {
        // Both bounds are rejected; 1.0 could never be passed, since the clamp keeps left at most
        // the width, so the fraction never exceeds 1.
        if (threshold >= 1.0f || threshold <= 0) {
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        }
        scrollThreshold = threshold;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Slides the content out to the right and then finishes the activity (at once if it has no size).
     */
    public void scrollToFinishActivity() {
        // With no width there is nothing to animate, so the activity finishes directly.
        if (contentView == null || contentView.getWidth() == 0) {
            finishActivity();
            return;
        }
        slideTo(contentView.getWidth(), true);
    }

    /**
     * Moves the window's content (the decor view's child) into this layout, on the theme's window
     * background, and puts this layout into the decor view.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // SwipeBackHelper.init makes the window background transparent, so the moved content takes
        // the theme's drawable, or its colour when no drawable resource is set, to stay opaque.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground,
                android.R.attr.colorBackground});
        int background = a.getResourceId(0, 0);
        int backgroundColor = a.getColor(1, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // A repeated call finds this layout already in place and returns, so the content is never
        // wrapped twice.
        if (decorChild == null || decorChild == this) {
            return;
        }
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        } else {
            decorChild.setBackgroundColor(backgroundColor);
        }
        // A view that still has a parent cannot be added elsewhere, so it leaves the decor first.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a slide runs, no new drag is started against it.
        if (!enable || contentView == null || isSliding()) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Pointer ids out of step (a multi-touch quirk): not a swipe.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || contentView == null || isSliding()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null && contentLeft != 0) {
            // super.onLayout resets the child's position; offsetting by the difference restores
            // the drag, e.g. contentLeft 300 with getLeft 0 shifts it 300 px right.
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    private boolean isSliding() {
        return slideAnimator != null && slideAnimator.isRunning();
    }

    private void slideTo(final int targetLeft, final boolean finish) {
        if (isSliding()) {
            // Only one slide animates at a time.
            slideAnimator.cancel();
        }
        // Starts from where the content is now, so a release at 400 px heading to 1080 px animates
        // 400 to 1080 over 250 ms.
        slideAnimator = ValueAnimator.ofInt(contentView.getLeft(), targetLeft);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContentTo((Integer) animation.getAnimatedValue());
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact target in case the last update frame did not land on it.
                moveContentTo(targetLeft);
                if (finish) {
                    finishActivity();
                }
            }
        });
        slideAnimator.start();
    }

    private void moveContentTo(int left) {
        // offsetLeftAndRight moves by a delta, so the difference from the current left is passed.
        contentView.offsetLeftAndRight(left - contentView.getLeft());
        contentLeft = left;
        invalidate();
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // The content has already slid off screen, so the system's exit animation is turned
            // off.
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture needs the gesture enabled, the content child, left-edge tracking turned on
            // and this pointer touching the left edge.
            return enable && child == contentView && (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0
                    && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets ViewDragHelper count horizontal movement over the content as a
            // drag.
            return child == contentView ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between 0 and the width: -50 becomes 0, and 1200 on a 1080 px width
            // becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // ViewDragHelper has already moved the view, so only the offset is recorded.
            contentLeft = left;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Left 400 on width 1080 gives 0.37 > 0.3, so the content slides out and finishes;
            // left 200 gives 0.185, so it slides back. A zero width gives 0 and slides back.
            float scrollPercent = width == 0 ? 0 : (float) releasedChild.getLeft() / width;
            if (scrollPercent > scrollThreshold) {
                slideTo(width, true);
            } else {
                slideTo(0, false);
            }
        }
    }
}
