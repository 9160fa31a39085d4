/*
 * Forwards minute picker changes to SleepTimerDialog.onMinutesChanged. That method treats the
 * value as a picker index and stores five times it, so index 3 becomes 15 minutes.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import ru.bellevio.android.iptv.common.widget.NumberPicker;

/** Calculates number of minutes during minutes [NumberPicker] changes */
public final class MinutesChangeListener implements NumberPicker.OnValueChangeListener {
    public final SleepTimerDialog dialog;

    public MinutesChangeListener(SleepTimerDialog sleepTimerDialog) {
        dialog = sleepTimerDialog;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int value) {
        dialog.onMinutesChanged(numberPicker, oldValue, value);
    }
}
