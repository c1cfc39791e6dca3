// Stand-in for com.bytedance.sdk.openadsdk.TTSplashAd of the ad service, which the project cannot
// obtain. Only the members AdManager calls. The splash view is a plain placeholder; once it is on
// screen and a listener is set, the listener hears onAdShow and, DISPLAY_MILLIS later (if the view
// is still on screen), onAdTimeOver; a tap on it is onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {

    /** How long the splash stays before it reports its time is over. */
    private static final long DISPLAY_MILLIS = 3000;

    private final Context context;
    private View view;
    private AdInteractionListener listener;
    private boolean attached;
    private boolean showReported;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (view == null) {
            view = Placeholder.view(context, 0);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    attached = true;
                    reportShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    attached = false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, Placeholder.INTERACTION_TYPE);
                    }
                }
            });
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        reportShow();
    }

    /** The show is reported once, after both the view is on screen and a listener is there. */
    private void reportShow() {
        if (showReported || !attached || listener == null) {
            return;
        }
        showReported = true;
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                AdInteractionListener l = listener;
                if (l != null) {
                    l.onAdShow(view, Placeholder.INTERACTION_TYPE);
                }
                Placeholder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdInteractionListener l = listener;
                        if (l != null && attached) {
                            l.onAdTimeOver();
                        }
                    }
                }, DISPLAY_MILLIS);
            }
        });
    }
}
