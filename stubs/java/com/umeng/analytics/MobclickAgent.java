// Stand-in for com.umeng.analytics.MobclickAgent (the analytics agent), which the project cannot
// obtain. Only the calls the app makes (onEvent, onResume, onPause); it keeps a record in memory and
// sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Only the newest records are kept, so a long run does not grow memory without end. */
    private static final int MAX_RECORDS = 500;

    private static final List<String> records = new ArrayList<>();
    private static final Map<String, Long> resumedAt = new HashMap<>();

    /** Records one occurrence of the event id. */
    public static void onEvent(Context context, String eventId) {
        // The real agent reports the event to its analytics service; this stub only appends a line
        // to records.
        record("event " + eventId + " from " + pageName(context));
    }

    /** Marks the page as shown, for the time onPause records. */
    public static void onResume(Context context) {
        String page = pageName(context);
        synchronized (records) {
            resumedAt.put(page, SystemClock.elapsedRealtime());
        }
        record("resume " + page);
    }

    /** Records the page as left, with how long it was shown when onResume saw it. */
    public static void onPause(Context context) {
        String page = pageName(context);
        Long start;
        synchronized (records) {
            start = resumedAt.remove(page);
        }
        record("pause " + page + (start == null ? "" : " after " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }

    private static String pageName(Context context) {
        return context == null ? "unknown" : context.getClass().getName();
    }

    private static void record(String entry) {
        synchronized (records) {
            records.add(entry);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
    }
}
