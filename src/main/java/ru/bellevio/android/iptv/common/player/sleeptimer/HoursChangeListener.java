/*
 * Forwards hour picker changes to SleepTimerDialog.onHoursChanged. That method stores the new
 * value as the hours field, which onStartClicked later turns into minutes.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import ru.bellevio.android.iptv.common.widget.NumberPicker;

/** Calculates number of hours during hours [NumberPicker] changes */
public final class HoursChangeListener implements NumberPicker.OnValueChangeListener {
    public final SleepTimerDialog dialog;

    public HoursChangeListener(SleepTimerDialog sleepTimerDialog) {
        dialog = sleepTimerDialog;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int value) {
        dialog.onHoursChanged(numberPicker, oldValue, value);
    }
}
