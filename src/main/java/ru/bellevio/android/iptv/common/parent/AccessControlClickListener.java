/*
 * Shared preference click handler that opens the ParentalPinDialog PIN dialog in init mode with
 * the no-op listener, and returns true so the click is consumed here.
 */
package ru.bellevio.android.iptv.common.parent;

import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.preference.ParentalPinDialog;

public final class AccessControlClickListener implements Preference.OnPreferenceClickListener {

    public static final AccessControlClickListener INSTANCE = new AccessControlClickListener();

    private AccessControlClickListener() {
        // Empty
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ParentalPinDialog.show(PinCodeHelper.empty, preference.getContext(), true).showPinDialog();
        return true;
    }
}
