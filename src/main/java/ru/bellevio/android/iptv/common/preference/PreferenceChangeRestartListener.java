/*
 * Restarts the app when the font-size preference is set to a value other than the one stored now.
 * The new value is compared as a string against the current size.
 */
package ru.bellevio.android.iptv.common.preference;

import android.os.Handler;

import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * Schedules an app restart in {@link AbstractSettingsFragment} when the new value differs from the current font size.
 */
public final class PreferenceChangeRestartListener implements Preference.OnPreferenceChangeListener {

    public final AbstractSettingsFragment fragment;

    public PreferenceChangeRestartListener(AbstractSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AbstractSettingsFragment fragment = this.fragment;
        // Example: the stored size is 16. A new value of "18" does not match, so a restart is
        // posted 100 ms later on this thread's looper. A new value of "16" posts nothing.
        // Returning true lets the new value be saved either way.
        if (!newValue.equals(String.valueOf(AppPreferences.getInstance(fragment.requireActivity()).getFontSize())))
            new Handler().postDelayed(new RestartAppRunnable(fragment), 100);
        return true;
    }
}
