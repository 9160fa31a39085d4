/*
 * Pairs a stored string value with a time in default preferences, under keys and a period chosen
 * by subclasses. isExpired holds once a value exists and the clock has reached the stored time; a
 * missing time counts as 0, so a value without one is already expired.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class PrefsExpiry {

    protected final SharedPreferences prefs;

    public PrefsExpiry(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean matchesStoredValue(String value) {
        return value != null && value.equals(prefs.getString(getValueKey(), null));
    }

    protected abstract long getPeriod();

    protected abstract String getTimeKey();

    protected abstract String getValueKey();

    public boolean isExpired() {
        return hasValue() && System.currentTimeMillis() >= prefs.getLong(getTimeKey(), 0L);
    }

    public boolean hasValue() {
        return prefs.getString(getValueKey(), null) != null;
    }

    public void touch() {
        // Storing the current time makes isExpired true from now on, unlike scheduleExpiry, which
        // sets the deadline getPeriod milliseconds ahead.
        long now = System.currentTimeMillis();
        prefs.edit().putLong(getTimeKey(), now).apply();
    }

    public void setValue(Context context, String newValue) {
        prefs.edit().putString(getValueKey(), newValue).apply();
    }

    public void scheduleExpiry() {
        long nextCheck = System.currentTimeMillis() + getPeriod();
        prefs.edit().putLong(getTimeKey(), nextCheck).apply();
    }
}
