/*
 * Empty container interface; its nested BaseView bounds the type that ViewRef holds.
 */
package com.eltavex.base.base;

public interface ViewContract  {


    interface BaseView {
    }

}
