/*
 * Splash view contract: one callback when startup configuration fails, one when it loads.
 */
package com.eltavex.pick.start.contract;

import com.eltavex.base.base.ViewContract;

public interface StartContract {

    interface StartView extends ViewContract.BaseView {

        void onConfigError();

        void onConfigLoaded();

    }

}
