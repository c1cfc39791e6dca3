package com.eltavex.base.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * Hands the answer CLPermissionActivity got from the system back to the requests waiting for the
 * same permissions: 1 all granted, 2 one refused for good (no rationale any more), 0 refused.
 */
public class PermissionDispatcher {

    public static final int RESULT_GRANTED = 1;
    public static final int RESULT_REFUSED_FOREVER = 2;
    public static final int RESULT_REFUSED = 0;

    private static PermissionDispatcher dispatcher;

    /**
     * The key is the permissions joined in their given order, so {A,B} and {B,A} wait apart.
     * Requests for the same set share one answer.
     */
    private final Map<String, List<PublishSubject<Integer>>> waiting = new HashMap<>();

    public static synchronized PermissionDispatcher getDispatcher(Context context) {
        if (dispatcher == null) {
            dispatcher = new PermissionDispatcher();
        }
        return dispatcher;
    }

    private PermissionDispatcher() {
    }

    /**
     * Registers a request for these permissions; the subject gets one result and completes.
     */
    synchronized PublishSubject<Integer> await(String[] permissions) {
        String key = keyOf(permissions);
        List<PublishSubject<Integer>> subjects = waiting.get(key);
        if (subjects == null) {
            subjects = new ArrayList<>();
            waiting.put(key, subjects);
        }
        PublishSubject<Integer> subject = PublishSubject.create();
        subjects.add(subject);
        return subject;
    }

    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults, boolean[] rationales) {
        int result = RESULT_GRANTED;
        // An empty answer means the request was interrupted, which counts as refused.
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length < permissions.length) {
            result = RESULT_REFUSED;
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A refusal without rationale stops the loop as refused for good. A plain
                    // refusal keeps looking. Example: [refused, refused-no-rationale] gives 2;
                    // [granted, refused] gives 0.
                    if (rationales != null && i < rationales.length && !rationales[i]) {
                        result = RESULT_REFUSED_FOREVER;
                        break;
                    }
                    result = RESULT_REFUSED;
                }
            }
        }
        List<PublishSubject<Integer>> subjects = new ArrayList<>();
        // Subjects are taken under the lock but emitted after leaving it, so subscriber code never
        // runs while holding it.
        synchronized (this) {
            if (permissions == null || permissions.length == 0) {
                // An interrupted answer names no permissions, so every waiting request gets it.
                for (List<PublishSubject<Integer>> found : waiting.values()) {
                    subjects.addAll(found);
                }
                waiting.clear();
            } else if (waiting.containsKey(keyOf(permissions))) {
                // An answer for a set nobody waits on is dropped.
                subjects.addAll(waiting.remove(keyOf(permissions)));
            }
        }
        for (PublishSubject<Integer> subject : subjects) {
            subject.onNext(result);
            subject.onCompleted();
        }
    }

    private static String keyOf(String[] permissions) {
        return permissions == null ? "" : TextUtils.join(",", permissions);
    }
}
