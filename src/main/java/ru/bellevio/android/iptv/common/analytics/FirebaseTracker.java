/*
 * Implements AnalyticsTracker for Firebase Analytics, fetching the FirebaseAnalytics instance for
 * the supplied Context once at construction and holding it in a field.
 */
package ru.bellevio.android.iptv.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements AnalyticsTracker {

    private FirebaseAnalytics firebase;

    public FirebaseTracker(Context context) {
        this.firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(String name, Bundle params) {
    }

    @Override
    public void setUserProperty(String name, String value) {
    }

    @Override
    public void logError(String tag, String message, Throwable throwable) {
    }

    /**
     * Unchecked wrapper carrying a message and its cause; as a RuntimeException it needs no throws
     * declaration.
     */
    private static class TrackingException extends RuntimeException {

        public TrackingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
