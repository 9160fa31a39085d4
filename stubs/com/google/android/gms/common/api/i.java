/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.api.i): receives
 * the result of a pending request as a(result).
 */
package com.google.android.gms.common.api;

public interface i {
    void a(h result);
}
