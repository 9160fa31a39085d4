package ru.bellevio.android.iptv.common.player.sleeptimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import OnlineTV.iptv.R;

/**
 * The sleep timer dialog starts the timer for the chosen time, shows what remains when it is
 * opened again, and stops it. The timer is never left running (its end calls System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @After
    public void tearDown() {
        SleepTimer.sharedInstance.stop();
    }

    private Dialog open(AppCompatActivity activity) {
        SleepTimerDialog dialog = new SleepTimerDialog();
        dialog.show(activity.getSupportFragmentManager(), "sleep");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return dialog.getDialog();
    }

    @Test
    public void startShowsRemainingAndStop() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().start().resume().get();

        // A fresh dialog offers 30 minutes; the user turns the hours picker to 1.
        Dialog dialog = open(activity);
        NumberPicker hours = dialog.findViewById(R.id.hours_picker);
        NumberPicker minutes = dialog.findViewById(R.id.minutes_picker);
        assertEquals(6, minutes.getValue());
        hours.setValue(1);
        ((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("sleep"))
                .onHoursChanged(null, 0, 1);
        dialog.findViewById(R.id.start_button).performClick();

        long remaining = SleepTimer.sharedInstance.getRemainingSeconds();
        assertTrue("remaining " + remaining, remaining > 89 * 60 && remaining <= 90 * 60);

        // Opened again, the dialog shows the time left: 1 h 29 min, snapped to slot 6 (30 min).
        Dialog again = open(activity);
        assertEquals(1, ((NumberPicker) again.findViewById(R.id.hours_picker)).getValue());
        assertEquals(6, ((NumberPicker) again.findViewById(R.id.minutes_picker)).getValue());

        again.findViewById(R.id.stop_button).performClick();
        assertEquals(0, SleepTimer.sharedInstance.getRemainingSeconds());
        assertFalse(again.isShowing());
    }
}
