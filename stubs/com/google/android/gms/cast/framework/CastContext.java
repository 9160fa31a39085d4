/*
 * Stand-in for the Google Cast SDK: the process-wide cast state. e(context) gives the shared
 * instance, c() its session manager.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private final i sessionManager = new i();

    CastContext() {
    }

    /** The shared instance. */
    public static CastContext e(Context context) {
        return b_2.e(context);
    }

    /** The session manager. */
    public i c() {
        return sessionManager;
    }
}
