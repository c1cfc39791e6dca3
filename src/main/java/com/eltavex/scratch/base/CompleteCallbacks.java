/*
 * Declares a no-argument completion callback, which BasePresenter uses as its view type bound.
 */
package com.eltavex.scratch.base;

public interface CompleteCallbacks {

    interface OnCompleteListener {
        void complete();
    }
}
