package com.eltavex.scratch.ad.callback;

import android.app.Activity;

public abstract class ActivityAdCallback extends SimpleAdCallback {
    public Activity getActivity(){
        return null;
    }
    public boolean isShowing(){
        return false;
    }
}
