package com.eltavex.base.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavex.base.R;
import com.eltavex.base.common.listener.SnackBarAction;
import com.eltavex.scratch.utils.ToastUtils;

/**
 * Short messages: a toast (show, showMessage, showNotice, from any thread) or a message bar with an
 * icon and an action at the bottom of a window (showSnackBar).
 */
public class SnackBarUtils {
    /**
     * Milliseconds before the bar removes itself.
     */
    private static final long SNACK_BAR_DURATION = 3500;

    public static void show(String msg) {
        ToastUtils.showToast(msg);
    }

    public static void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * A notice from a background component (a service); shown as a toast on the main thread.
     */
    public static void showNotice(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * Shows a message bar at the bottom of view (a window's decor view): the icon, the message and the
     * action text, which calls action and closes the bar when tapped. A bar with the same tag is
     * replaced; the bar closes by itself after a few seconds. Without a view to hold it, the message is
     * shown as a toast.
     *
     * @param message    the message shown next to the icon
     * @param actionText the tappable action text
     */
    public static void showSnackBar(View view, String message, final SnackBarAction action, int iconRes, String tag,
                                    String actionText) {
        // The bar is laid out with FrameLayout params, so only a FrameLayout root can hold it.
        final ViewGroup root = findRoot(view);
        if (root == null) {
            ToastUtils.showToast(message);
            return;
        }
        // Only one bar per tag is on screen at a time.
        View old = root.findViewWithTag(tag);
        if (old != null) {
            root.removeView(old);
        }
        // Inflated against root without attaching, so the layout's own params resolve. The bar is
        // added below with bottom gravity.
        final View bar = LayoutInflater.from(root.getContext()).inflate(R.layout.view_snack_bar, root, false);
        bar.setTag(tag);
        ImageView iconView = (ImageView) bar.findViewById(R.id.snack_bar_icon);
        // 0 means no icon, and the icon view then takes no space.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        ((TextView) bar.findViewById(R.id.snack_bar_text)).setText(message);
        TextView actionView = (TextView) bar.findViewById(R.id.snack_bar_action);
        // The action shows only when both the callback and its text are given.
        if (action != null && actionText != null) {
            actionView.setText(actionText);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar closes first, then the action runs.
                    root.removeView(bar);
                    action.onClick(v);
                }
            });
        } else {
            actionView.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(bar, lp);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bar may already be gone, either closed by its action or replaced by a bar
                // with the same tag. Only a bar still in root is removed.
                if (bar.getParent() == root) {
                    root.removeView(bar);
                }
            }
        }, SNACK_BAR_DURATION);
    }

    /**
     * Returns the window's content frame when view has one, else view itself when it is a
     * FrameLayout, else null.
     */
    private static ViewGroup findRoot(View view) {
        if (view == null) {
            return null;
        }
        View content = view.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            return (ViewGroup) content;
        }
        return view instanceof FrameLayout ? (ViewGroup) view : null;
    }
}
