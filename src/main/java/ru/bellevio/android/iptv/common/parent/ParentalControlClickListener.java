/*
 * Shared preference click handler that opens the parental control PIN dialog in init mode with the
 * no-op listener and consumes the click by returning true.
 */
package ru.bellevio.android.iptv.common.parent;

import androidx.preference.Preference;

public final class ParentalControlClickListener implements Preference.OnPreferenceClickListener {

    public static final ParentalControlClickListener INSTANCE = new ParentalControlClickListener();

    private ParentalControlClickListener() {
        // Empty
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ParentalControlAccessControl.createAccessDialog(PinCodeHelper.empty, preference.getContext(), true).showPinDialog();
        return true;
    }
}
