/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.d_2): a_4 is the
 * version of the client library the app was built against.
 */
package com.google.android.gms.common;

public class d_2 {
    public static final int a_4 = 12451000;
}
