/*
 * Contract for an analytics backend: named events with Bundle parameters, user properties, and
 * tagged errors with their throwable.
 */
package ru.bellevio.android.iptv.common.analytics;

import android.os.Bundle;

public interface AnalyticsTracker {

    void logEvent(String name, Bundle params);

    void setUserProperty(String name, String value);

    void logError(String tag, String message, Throwable throwable);
}
