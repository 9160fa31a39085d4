/*
 * Routes analytics calls to one replaceable AnalyticsTracker held by a lazily created shared
 * instance. Until setTracker is called, every call goes to the no-op NullAnalyticsTracker.
 */
package ru.bellevio.android.iptv.common.analytics;

import android.os.Bundle;

public class Analytics {

    /**
     * Starts as the shared null tracker, so calls made before setTracker need no null check.
     */
    private AnalyticsTracker tracker = NullAnalyticsTracker.instance;

    private static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null)
            instance = new Analytics();
        return instance;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public void setUserProperty(String name, String value) {
        tracker.setUserProperty(name, value);
    }

    public void logError(String tag, String message, Throwable throwable) {
        tracker.logError(tag, message, throwable);
    }

    /**
     * Sends an empty Bundle so trackers always receive non-null parameters.
     */
    public void logEvent(String category) {
        Bundle bundle = new Bundle();
        tracker.logEvent(category, bundle);
    }

    public void logEvent(String category, Bundle bundle) {
        tracker.logEvent(category, bundle);
    }
}
