package ru.bellevio.android.iptv.common.preference;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Implements code to track key press and pass it to {@link NumberPickerDialog} object.
 */
public final class NumberPickerKeyListener implements DialogInterface.OnKeyListener {

    public final NumberPickerDialog dialog;

    public NumberPickerKeyListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The returned value decides whether the key event is consumed.
        return dialog.onDialogKeyDown(dialogInterface, keyCode, event);
    }
}
