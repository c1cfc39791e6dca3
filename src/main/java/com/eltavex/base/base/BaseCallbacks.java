/*
 * Empty marker interface; its nested Listener bounds the view type of BasePresenter.
 */
package com.eltavex.base.base;

public interface BaseCallbacks {

    interface Listener {
    }


}
