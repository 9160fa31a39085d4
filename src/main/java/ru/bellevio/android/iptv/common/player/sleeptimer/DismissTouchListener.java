/*
 * Closes the sleep timer dialog on any touch of the view it is attached to. It uses
 * dismissAllowingStateLoss, so dismissal also goes through after the fragment state is saved.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the dialog when its content view is touched.
 * */
public final class DismissTouchListener implements View.OnTouchListener {
    public final SleepTimerDialog dialog;

    public DismissTouchListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dialog.dismissAllowingStateLoss();
        // Returning true consumes the touch.
        return true;
    }
}
