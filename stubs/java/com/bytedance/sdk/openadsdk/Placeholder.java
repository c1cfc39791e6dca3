// Part of the stand-in for the com.bytedance.sdk.openadsdk ad service, which the project cannot
// obtain: the shared bits of the stand-in ads (main-looper posting and the plain placeholder view
// that takes the place of an ad's creative). Not a class of the real SDK; the app never names it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

final class Placeholder {

    /** The interaction type the stand-in ads report: a plain landing-page ad that opens nothing. */
    static final int INTERACTION_TYPE = 2;

    /** A light grey, so text laid over or near it stays readable. */
    private static final int COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private Placeholder() {
    }

    /** Runs the callback later on the main looper, as the service answers. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static void postDelayed(Runnable callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }

    /** A plain solid view at least heightDp high. */
    static View view(Context context, float heightDp) {
        View view = new View(context);
        view.setBackgroundColor(COLOR);
        view.setMinimumHeight(Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** The width in dp of the screen the context shows on. */
    static float screenWidthDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density;
    }
}
