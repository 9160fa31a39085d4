/*
 * Stand-in for Google Play services: com.google.android.gms.common.internal.Objects.
 */
package com.google.android.gms.common.internal;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
