// Stand-in for com.anim.property.PropertyAnimator of an animation library the project cannot obtain.
// Written from its caller (GoldSettlementActivity); it builds an android.animation.ObjectAnimator.
package com.anim.property;

import android.animation.ObjectAnimator;

public class PropertyAnimator extends BaseAnimator {

    private PropertyAnimator(ObjectAnimator animator) {
        super(animator);
    }

    /** Animates the named float property of target through the values. */
    public static BaseAnimator ofFloat(Object target, String propertyName, float... values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
