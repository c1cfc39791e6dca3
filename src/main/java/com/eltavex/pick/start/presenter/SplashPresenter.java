/*
 * Maps the login outcome onto the view: any failure becomes onConfigError, and success becomes
 * onConfigLoaded with the returned data ignored.
 */
package com.eltavex.pick.start.presenter;

import com.eltavex.base.base.ViewRef;
import com.eltavex.base.common.callback.ResponseCallback;
import com.eltavex.pick.start.contract.StartContract;
import com.eltavex.pick.start.login.LoginHelper;

public class SplashPresenter extends ViewRef<StartContract.StartView> {

    public void onCreate() {
        LoginHelper.login(new ResponseCallback() {
            @Override
            public void onFailure(int code, String message) {
                // The view field may be null, so each callback checks it before use.
                if (view != null) {
                    view.onConfigError();
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (view != null) {
                    view.onConfigLoaded();
                }
            }
        });
    }

}
