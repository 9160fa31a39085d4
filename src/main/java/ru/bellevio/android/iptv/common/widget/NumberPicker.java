package ru.bellevio.android.iptv.common.widget;

import OnlineTV.iptv.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The platform number picker whose text field carries the id R.id.numberpicker_input, with a
 * switch for editing that field and a value listener typed on this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagInput(this);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagInput(this);
    }

    private static boolean tagInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                child.setId(R.id.numberpicker_input);
                return true;
            }
            if (child instanceof ViewGroup && tagInput((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A picker that is not editable takes no typed input: its text field gets no focus.
     */
    public void setEditable(boolean editable) {
        setDescendantFocusability(editable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(NumberPicker.this, oldVal, newVal));
    }
}
