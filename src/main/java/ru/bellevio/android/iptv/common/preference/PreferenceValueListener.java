/*
 * Applies the chosen theme to the fragment's activity as soon as the preference changes, and
 * returns true so the choice is saved. The new value must be a String, or the cast throws.
 */
package ru.bellevio.android.iptv.common.preference;

import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.util.ThemeManager;

/**
 * Implements theme change in {@link AbstractSettingsFragment}.
 */
public final class PreferenceValueListener implements Preference.OnPreferenceChangeListener {

    public final AbstractSettingsFragment fragment;

    public PreferenceValueListener(AbstractSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ThemeManager.applyTheme(fragment.requireActivity(), (String) newValue);
        return true;
    }
}
