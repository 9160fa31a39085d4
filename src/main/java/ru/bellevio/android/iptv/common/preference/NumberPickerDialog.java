/*
 * Dialog for NumberPickerPreference. newInstance copies the key, minimum, maximum and current
 * value into arguments, and onCreateDialogView builds a non-editable picker from them. The D-pad
 * up and down keys step the value through a key listener attached in onPrepareDialogBuilder. A
 * positive close writes the picker's value back to the preference. The picker view is kept in a
 * field from view creation until the dialog closes.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import ru.bellevio.android.iptv.common.widget.NumberPicker;

public class NumberPickerDialog extends PreferenceDialogFragmentCompat {

    /**
     * Value argument key, visible to the package unlike the other keys.
     */
    static final String VALUE = "v";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String REQUEST_KEY = "req";
    private NumberPicker mNumberPicker;

    @NonNull
    public static DialogFragment newInstance(@NonNull final String requestKey, @NonNull final NumberPickerPreference preference) {
        final NumberPickerDialog fragment = new NumberPickerDialog();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, preference.getKey());
        bundle.putString(REQUEST_KEY, requestKey);
        bundle.putInt(MIN, preference.getMin());
        bundle.putInt(MAX, preference.getMax());
        // Minimum and maximum are read at this moment, so values taken from external keys stay
        // fixed while the dialog is open.
        bundle.putInt(VALUE, preference.getValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handles only ACTION_DOWN. Up lowers the value by one and down raises it by one; for example,
     * 3 becomes 2 on up. Returning true consumes the key, while other keys and key-up events
     * return false so default handling applies.
     */
    public boolean onDialogKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mNumberPicker.setValue(mNumberPicker.getValue() - 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mNumberPicker.setValue(mNumberPicker.getValue() + 1);
                    break;
                default:
                    return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    protected View onCreateDialogView(@NonNull Context context) {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_number_picker, null);

        final NumberPicker picker = root.findViewById(R.id.number_picker);

        final Bundle args = getArguments();

        // The range is set before the value, so the value is applied against the final bounds.
        picker.setMaxValue(args.getInt(MAX));
        picker.setMinValue(args.getInt(MIN));
        picker.setValue(args.getInt(VALUE));
        // Editing is turned off and the inner text field is made unfocusable, so the value changes
        // only through the picker controls or the D-pad.
        picker.setEditable(false);

        @SuppressLint("CutPasteId")
        EditText input = picker.findViewById(R.id.numberpicker_input);

        input.setCursorVisible(false);
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);

        // Kept for onDialogKeyDown and onDialogClosed, which both rely on the view having been
        // created.
        mNumberPicker = picker;

        return root;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final NumberPickerPreference preference = (NumberPickerPreference) getPreference();
            // setValue persists the int immediately; a negative close leaves the stored value as
            // it was.
            preference.setValue(mNumberPicker.getValue());
        }
    }

    @Override
    protected void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
        builder.setOnKeyListener(new NumberPickerKeyListener(this));
    }
}
