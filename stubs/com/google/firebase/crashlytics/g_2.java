/*
 * Stand-in for Firebase Crashlytics (obfuscated com.google.firebase.crashlytics.g_2, the
 * FirebaseCrashlytics entry point; not served by a public registry). a() gives the process-wide
 * instance; e(key, value) keeps a custom key in memory only. Nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private final Map<String, Object> customKeys = new ConcurrentHashMap<>();

    private g_2() {
    }

    public static g_2 a() {
        return INSTANCE;
    }

    /** Sets a custom key that a crash report would carry. */
    public void e(String key, boolean value) {
        customKeys.put(key, value);
    }
}
