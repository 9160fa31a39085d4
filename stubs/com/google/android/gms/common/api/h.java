/*
 * Stand-in for Google Play services (obfuscated com.google.android.gms.common.api.h): a result,
 * as handed to the obfuscated callback i.
 */
package com.google.android.gms.common.api;

public interface h extends Result {
}
