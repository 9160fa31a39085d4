/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.b_2, the cast
 * context as the project's cast service sees it). This is the class of the shared instance.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class b_2 extends CastContext {
    private static b_2 instance;

    private b_2() {
    }

    /** The shared instance. */
    public static synchronized b_2 e(Context context) {
        if (instance == null)
            instance = new b_2();
        return instance;
    }
}
