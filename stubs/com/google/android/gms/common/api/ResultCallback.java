/*
 * Stand-in for Google Play services: receives the result of a pending request.
 */
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
