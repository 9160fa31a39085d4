/*
 * Parental control PIN dialog fragment: the factory builds it with a listener and a mode set, and
 * the fragment reads its PIN state from the parental control PIN settings.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import java.util.EnumSet;

import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public class ParentalControlAccessControl extends BasePinCodeDialogFragment {

    public static BasePinCodeDialogFragment createAccessDialog(PinCodeHelper.PinCodeDialogListener listener,
                                                               Context context, boolean init) {

        // init true gives a set holding only INIT_PIN_CODE; false gives an empty set.
        EnumSet<PinMode> mode = init ? EnumSet.of(PinMode.INIT_PIN_CODE) : EnumSet.noneOf(PinMode.class);

        ParentalControlAccessControl dialog = new ParentalControlAccessControl();
        initArguments(listener, context, dialog, mode);
        return dialog;
    }


    @Override
    protected PrefsExpiry getPinCodeStorage() {
        return ParentalControlSettings.pinCodeSettings(getContext());
    }
}
