// Stand-in for com.anim.property.BaseAnimator of an animation library the project cannot obtain.
// Written from its caller (GoldSettlementActivity); every call is handed on to
// android.animation.ObjectAnimator.
package com.anim.property;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

public class BaseAnimator {

    protected final ObjectAnimator animator;

    protected BaseAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public BaseAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** -1 repeats for ever (ValueAnimator.INFINITE). */
    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
