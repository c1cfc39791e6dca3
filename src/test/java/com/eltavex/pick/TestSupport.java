package com.eltavex.pick;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavex.scratch.common.SchemeRouter;
import com.sc.securityhttp.net.client.SecurityHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import org.robolectric.util.ReflectionHelpers;
import standin.AppServer;

/**
 * Helpers for the Robolectric runs: the main looper is paused, the app's HTTP calls run on real
 * RxJava threads, so waiting means letting real time pass and running the main looper meanwhile.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A fresh server stand-in as the app's proxy, for a test that checks versions or opens the scratch SDK's screens. */
    public static AppServer startScratchServer() {
        AppServer server = AppServer.startAsProxy();
        // Kept-alive connections to an earlier test's stand-in would bypass the new proxy.
        ReflectionHelpers.<OkHttpClient>getField(SecurityHttpClient.getInstance(), "client").connectionPool().evictAll();
        // The router keeps the Application of the sandbox's first test; each test has its own.
        ReflectionHelpers.setStaticField(SchemeRouter.class, "context", RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs the main looper, letting real time pass for background work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of real time and returns false. Most callers assert on the result; a
        // few ignore it, where a timeout is acceptable.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks that background threads posted to the paused
            // main looper run first.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            // 20 ms lets the RxJava threads progress between checks, so a 10 s wait makes about
            // 500 checks.
            sleep(20);
        }
        return false;
    }

    /** Moves the main looper's clock on by the given time, a step at a time, letting background work run between. */
    public static void advance(long millis) {
        // Steps of at most 100 ms: advance(3000) runs 30 steps, and advance(250) runs 100, 100 and
        // 50. A millis of 0 or less runs no step, only the final idle.
        for (long done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, millis - done), TimeUnit.MILLISECONDS);
            // This real pause lets background threads react to timers fired in this step before
            // the clock moves on.
            sleep(5);
        }
        // Runs whatever was posted during the last pause, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the loops calling this go on regardless.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so a visible TextView inside a GONE
        // parent is not listed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not pad the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** What a person sees: the activity's texts, or the latest dialog's when one is showing over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" + dialog ").append(visibleTexts(dialog.getWindow().getDecorView()));
        }
        // The dialog's texts come first, e.g. "MainActivity + dialog [..] [..]".
        return out.append(' ').append(visibleTexts(activity.getWindow().getDecorView())).toString();
    }
}
