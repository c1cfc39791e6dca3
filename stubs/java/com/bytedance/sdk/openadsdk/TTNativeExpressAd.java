// Stand-in for com.bytedance.sdk.openadsdk.TTNativeExpressAd of the ad service, which the project
// cannot obtain. Only the members the app calls (AdManager, FlowAdActivity, the ad callbacks). The
// ad view is a plain placeholder: render() reports success on the main looper with the slot's size
// in dp, the first time the view is on screen the listener hears onAdShow, and a tap is onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private View view;
    private AdInteractionListener listener;
    private boolean attached;
    private boolean showReported;
    private boolean destroyed;

    /**
     * The size is the slot's wished size; with no wished width the screen width is taken, and with
     * no wished height the image size's aspect (else a square).
     */
    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        float width = slot.expressWidthDp > 0 ? slot.expressWidthDp : Placeholder.screenWidthDp(context);
        float height = slot.expressHeightDp;
        if (height <= 0) {
            height = slot.imageWidth > 0 && slot.imageHeight > 0 ? width * slot.imageHeight / slot.imageWidth : width;
        }
        this.widthDp = width;
        this.heightDp = height;
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The same placeholder view on every call. */
    public View getExpressAdView() {
        if (view == null) {
            view = Placeholder.view(context, heightDp);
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

    /** Replaces any earlier listener; a show not yet reported goes to this one. */
    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        reportShow();
    }

    public void render() {
        final View adView = getExpressAdView();
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                AdInteractionListener l = listener;
                if (l != null && !destroyed) {
                    l.onRenderSuccess(adView, widthDp, heightDp);
                }
            }
        });
    }

    /** After this the ad reports nothing more. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private void reportShow() {
        if (showReported || destroyed || !attached || listener == null) {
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
            }
        });
    }
}
