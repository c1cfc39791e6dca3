/*
 * Holds a BaseView reference assigned through setView, for subclasses to read.
 */
package com.eltavex.base.base;

/**
 * 持有View引用
 */
public class ViewRef<V extends ViewContract.BaseView> {
    protected V view;

    public void setView(V view) {
        this.view = view;
    }

}
