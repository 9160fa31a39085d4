/*
 * Builds the sleep timer dialog with an hour picker for 0 to 23 and a minute picker in five-minute
 * steps for 0 to 55. Both pickers start from the shared SleepTimer's remaining time, or from 30
 * minutes when that reads as zero. Picker changes update the hours and minutes fields through
 * listener classes. Start passes hours*60+minutes to SleepTimer.start and dismisses the dialog.
 * The Stop button, touches on the view and key presses each go to their own listener class.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.widget.NumberPicker;
import ru.bellevio.android.iptv.common.widget.SelectableNumberPicker;

/** Shows Sleep Timer settings dialog. */
public class SleepTimerDialog extends DialogFragment {
    /**
     * Real minutes, always a multiple of five, not the picker index.
     */
    private int minutes;
    private int hours;

    /**
     * Index i shows i*multiplier followed by the suffix, for indices 0 to max inclusive; with
     * multiplier 5, index 3 shows "15" plus the suffix.
     */
    private void setupPicker(
            SelectableNumberPicker picker, int max, int multiplier, String suffix) {
        picker.setMaxValue(max);
        picker.setMinValue(0);
        List<String> values = new ArrayList<>(max);
        for (int i = 0; i <= max; i++) {
            values.add(i * multiplier + suffix);
        }

        picker.setDisplayedValues(values.toArray(new String[0]));
        picker.setFocusable(true);

        // Relies on the picker layout holding a view with id numberpicker_input; with that view
        // unfocusable, values change only through the picker itself.
        EditText input = picker.findViewById(R.id.numberpicker_input);
        // Disable keyboard popup
        input.setCursorVisible(false);
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
    }

    public void onHoursChanged(NumberPicker numberPicker, int oldValue, int value) {
        hours = value;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Activity activity = requireActivity();
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_sleep_timer, null);

        SelectableNumberPicker hourPicker =
                view.findViewById(R.id.hours_picker);
        SelectableNumberPicker minutePicker =
                view.findViewById(R.id.minutes_picker);

        // Hours use indices 0 to 23 with step 1; minutes use indices 0 to 11 scaled by 5, giving 0
        // to 55.
        setupPicker(hourPicker, 23, 1, getString(R.string.hour_abbr));
        setupPicker(minutePicker, 11, 5, getString(R.string.minute_abbr));

        long remainingSeconds = SleepTimer.sharedInstance.getRemainingSeconds();

        // Zero means there is no countdown or less than a second is left, so the dialog proposes
        // 30 minutes.
        if (remainingSeconds == 0) {
            remainingSeconds = 30 * 60; // 30 minutes
        }
        // Integer division drops leftover seconds: 5430 s gives 90 min, which splits into 1 hour
        // and 30 minutes.
        long remainingMinutes = remainingSeconds / 60;
        int hours = (int) (remainingMinutes / 60);
        int minutes = (int) (remainingMinutes % 60);

        this.minutes = minutes;
        if (minutes > 0) {
            // Rounds to the nearest five-minute index. For example, 32 min gives round(6.4)=6,
            // shown as 30, and 58 min gives round(11.6)=12, which is one past the last index.
            int minutesPosition = Math.round(minutes/5.0f);
            if (minutesPosition == 12) {
                // Rounded up to a full hour: carry it over
                hours++;
                minutesPosition = 0;
                this.minutes = 0;
            }
            // This overwrites the field set above in every case, including the carry case, where
            // it becomes 0.
            this.minutes = 5 * minutesPosition;
            minutePicker.setValue(minutesPosition);
        }

        this.hours = hours;
        // Pickers are only set for nonzero values; the fields are still assigned either way.
        if (hours > 0) {
            hourPicker.setValue(hours);
        }

        hourPicker.setOnValueChangedListener(new HoursChangeListener(this));
        minutePicker.setOnValueChangedListener(new MinutesChangeListener(this));
        view.setOnTouchListener(new DismissTouchListener(this));
        Button startButton =  view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new StartButtonListener(this));
        Button stopButton = view.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new StopButtonListener(this));

        Dialog dialog = new Dialog(activity, R.style.NotCloseableTransparentDialog);
        dialog.setContentView(view);
        // Enter and back keys toggle or clear the picker selection; see SleepTimerKeyListener.
        dialog.setOnKeyListener(new SleepTimerKeyListener(this));
        return dialog;
    }

    public void onMinutesChanged(NumberPicker numberPicker, int i, int value) {
        // The value is the picker index, stored as real minutes.
        minutes = 5 * value;
    }

    public void onStartClicked(View view) {
        // For example, 1 hour and 30 minutes gives 90, which start treats as minutes.
        int total = hours * 60 + minutes;
        SleepTimer.sharedInstance.start(total);
        dismissAllowingStateLoss();
    }
}
