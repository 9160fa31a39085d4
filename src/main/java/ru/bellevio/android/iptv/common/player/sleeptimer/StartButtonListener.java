/*
 * Forwards Start button clicks to SleepTimerDialog.onStartClicked, which starts the shared timer
 * with the picked total and dismisses the dialog.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import android.view.View;

/** Starts sleep timer.
 * See {@link SleepTimerDialog}.
 */
public final class StartButtonListener implements View.OnClickListener {
    public final SleepTimerDialog dialog;

    public StartButtonListener(SleepTimerDialog sleepTimerDialog) {
        dialog = sleepTimerDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onStartClicked(view);
    }
}
