/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.util.g_2): a
 * predicate.
 */
package com.google.android.gms.common.util;

public interface g_2<T> {
    boolean apply(T t);
}
