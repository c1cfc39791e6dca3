package com.eltavex.base.common.listener;

import android.view.View;

/**
 * Action of a message bar shown by SnackBarUtils.showSnackBar; called when its action text is tapped.
 */
public interface SnackBarAction {

    /**
     * Receives the view the tap happened on.
     */
    void onClick(View view);
}
