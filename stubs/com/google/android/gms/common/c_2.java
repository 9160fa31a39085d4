/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.c_2, the services
 * availability check). The stand-in services are part of the app, so d() reports them available (0).
 */
package com.google.android.gms.common;

import android.content.Context;

public class c_2 {
    public static final int SUCCESS = 0;

    private static final c_2 INSTANCE = new c_2();

    public static c_2 f() {
        return INSTANCE;
    }

    /** Returns 0 when Play services of at least minVersion are available. */
    public int d(Context context, int minVersion) {
        return minVersion <= d_2.a_4 ? SUCCESS : 2;
    }
}
