/*
 * No-op tracker used as the default by Analytics. Every method ignores its arguments, so analytics
 * calls have no effect before a real tracker is installed.
 */
package ru.bellevio.android.iptv.common.analytics;

import android.os.Bundle;

public class NullAnalyticsTracker implements AnalyticsTracker {

    public static AnalyticsTracker instance = new NullAnalyticsTracker();

    /**
     * The private constructor keeps the shared instance as the only one.
     */
    private NullAnalyticsTracker() {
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
}
