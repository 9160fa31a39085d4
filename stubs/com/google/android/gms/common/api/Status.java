/*
 * Stand-in for Google Play services: the status of a request. B() is the status code, E() is
 * true for success (a code of 0 or less).
 */
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int REPLACED = 2103;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int B() {
        return statusCode;
    }

    public boolean E() {
        return statusCode <= 0;
    }
}
