/*
 * A checkbox that cannot be toggled until a parental PIN exists. On a click with no stored PIN, it
 * opens an access dialog and passes itself as the listener. Only a successful dialog lets the box
 * toggle. Once a PIN is stored, clicks toggle the box as usual.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import ru.bellevio.android.iptv.common.parent.ParentalControlAccessControl;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;

public class ParentalControlCheckBoxPreference extends CheckBoxPreference implements PinCodeHelper.PinCodeDialogListener {
    public ParentalControlCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return null;
        }

        public Object[] newArray(int size) {
            return new ParentalControlCheckBoxPreference[size];
        }
    };

    @SuppressWarnings("unused")
    public ParentalControlCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ParentalControlCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        // With no stored PIN the toggle is put off, and onSuccess applies it later. An existing
        // PIN lets the inherited click change the checked state right away.
        if (!ParentalControlSettings.pinCodeSettings(context).hasValue())
            ParentalControlAccessControl
                    .createAccessDialog(this, context, true)
                    .showPinDialog();
        else
            super.onClick();
    }

    /**
     * Calls the inherited onClick directly, so the box toggles without running the PIN check in
     * onClick above again.
     */
    public void onSuccess(Object owner, Context dialog) {
        super.onClick();
    }

    /**
     * A failed PIN entry leaves the checked state as it was.
     */
    public void onFailed(Object owner) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
