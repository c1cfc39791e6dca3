package com.eltavex.scratch.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltavex.scratch.ScratchSDK;

public class ToastUtils {
    private static Handler mainHandler;

    /**
     * Shows a short toast with the SDK's application context; callable from any thread (it is posted to
     * the main thread). Empty messages are not shown.
     */
    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context context = ScratchSDK.getInstance().getApplication();
        if (context == null) {
            Logger.e("ToastUtils", "ScratchSDK not initialised, message not shown: " + msg);
            return;
        }
        // On the main thread the toast is shown directly; a call from any other thread is posted
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The handler is created once, on first use off the main thread; the lock keeps two such
        // callers from each creating one.
        synchronized (ToastUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
