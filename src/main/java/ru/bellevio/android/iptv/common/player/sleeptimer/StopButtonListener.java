/*
 * On click, dismisses the dialog first and then stops the shared SleepTimer, which cancels the
 * countdown and notifies its listeners.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import android.view.View;

/** Dismisses dialog and stops sleep timer.
 * See {@link SleepTimerDialog}.
 */
public final class StopButtonListener implements View.OnClickListener {
    public final SleepTimerDialog dialog;

    public StopButtonListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        SleepTimer.sharedInstance.stop();
    }
}
