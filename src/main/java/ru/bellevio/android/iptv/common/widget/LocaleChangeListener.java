/*
 * Hands each change of a preference to LocalePickerWithRestart.onLocaleChanged, together with the
 * context given at construction.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;

import androidx.preference.Preference;

public final class LocaleChangeListener implements Preference.OnPreferenceChangeListener {

    public final LocalePickerWithRestart picker;
    public final Context context;

    public LocaleChangeListener(final LocalePickerWithRestart picker, final Context context) {
        this.picker = picker;
        this.context = context;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        picker.onLocaleChanged(context, preference, newValue);
        // Returning false tells the preference framework not to save the new value; saving is left
        // to the restart confirmation.
        return false;
    }
}
