/*
 * Handles D-pad center, enter and back on key down for the sleep timer dialog. Center or enter
 * toggles the selected state of a focused SelectableNumberPicker. Back clears that state only when
 * it is set. Returning true consumes the key. Key-up events, other keys and cases with no selected
 * picker return false, so the dialog's own handling runs.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.widget.SelectableNumberPicker;

public final class SleepTimerKeyListener implements DialogInterface.OnKeyListener {
    public final SleepTimerDialog dialog;

    public SleepTimerKeyListener(SleepTimerDialog sleepTimerDialog) {
        dialog = sleepTimerDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        DialogFragment self = dialog;
        // Left false whenever no branch below applies, so the key falls through to the dialog.
        boolean result = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Handle enter and back keys on the focused number picker.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // getDialog can be null when the fragment has no dialog attached.
                if (self.getDialog() != null) {
                    View focused = self.getDialog().getCurrentFocus();
                    if (focused instanceof SelectableNumberPicker) {
                        // Toggle the state.
                        boolean isSelected = focused.isSelected();
                        focused.setSelected(!isSelected);
                        result = true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (self.getDialog() != null) {
                    View focused = self.getDialog().getCurrentFocus();
                    // Back is consumed only when it undoes a selection; otherwise the dialog still
                    // receives it.
                    if (focused instanceof SelectableNumberPicker && focused.isSelected()) {
                        // Clear the selection.
                        focused.setSelected(false);
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
