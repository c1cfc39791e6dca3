package com.eltavex.base.base.back;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Gives an activity swipe-back: a drag from the left edge moves the screen to the right, and a drag
 * released past the threshold finishes the activity. Call init() in onCreate and onPostCreate() in
 * onPostCreate (which puts the window's content into the SwipeBackLayout).
 */
public class SwipeBackHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the window background transparent (the content gets the theme's background instead, so the
     * screen below can show through the uncovered part) and builds the SwipeBackLayout.
     */
    public void init() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // init() also clears the decor view's own background, so nothing opaque stays behind the
        // content once it is dragged aside.
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        // Calling onPostCreate() without init() does nothing, because there is no layout to attach
        // yet.
        if (swipeBackLayout != null) {
            swipeBackLayout.attachToActivity(activity);
        }
    }

    /**
     * Looks inside the swipe layout, which holds the content after attaching. Returns null before
     * init().
     */
    public View findViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
