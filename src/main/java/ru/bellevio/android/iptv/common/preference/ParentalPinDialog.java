/*
 * Creates PIN dialog fragments that use AccessControlLock as their PIN storage, so they work on
 * the same stored code and lock time as the access-control screens.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;

import java.util.EnumSet;

import ru.bellevio.android.iptv.common.parent.BasePinCodeDialogFragment;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public class ParentalPinDialog extends BasePinCodeDialogFragment {

    public static BasePinCodeDialogFragment show(PinCodeHelper.PinCodeDialogListener listener, Context context, boolean isSetPinCode) {
        // Text-password mode is always set; a set-PIN request gives the mode set {INIT_PIN_CODE,
        // TEXT_PASSWORD}.
        EnumSet<PinMode> pinModes = EnumSet.of(PinMode.TEXT_PASSWORD);
        if (isSetPinCode)
            pinModes = EnumSet.of(PinMode.INIT_PIN_CODE, PinMode.TEXT_PASSWORD);

        ParentalPinDialog dialog = new ParentalPinDialog();
        initArguments(
                listener,
                context,
                dialog,
                pinModes);

        return dialog;
    }

    @Override
    protected PrefsExpiry getPinCodeStorage() {
        // Each call builds a new lock object from the fragment's current context.
        return AccessControlLock.getInstance(getContext());
    }
}
