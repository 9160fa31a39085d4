/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.internal.b_2, the
 * preconditions helper): d(message) throws unless called on the main thread.
 */
package com.google.android.gms.common.internal;

import android.os.Looper;

public class b_2 {
    public static void d(String message) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException(message);
    }
}
