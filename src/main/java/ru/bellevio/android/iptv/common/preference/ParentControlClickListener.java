/*
 * Sends a preference click to the parental-control fragment's categories handler and returns true,
 * which tells the preference framework the click has been handled.
 */
package ru.bellevio.android.iptv.common.preference;

import androidx.preference.Preference;

public final class ParentControlClickListener implements Preference.OnPreferenceClickListener {

    public final ParentControlPreferenceFragment fragment;

    public ParentControlClickListener(ParentControlPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.onCategoriesClick(preference);
        return true;
    }
}
