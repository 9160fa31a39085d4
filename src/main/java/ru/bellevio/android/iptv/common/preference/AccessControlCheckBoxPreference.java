/*
 * A checkbox preference whose toggle is gated by a PIN dialog. When AccessControlLock reports not
 * locked, a click opens ParentalPinDialog with this preference as its listener, and the checkbox
 * toggles only in onSuccess. When the lock reports locked, the click toggles the checkbox
 * directly. The Parcelable members write and read nothing.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;

import ru.bellevio.android.iptv.common.parent.PinCodeHelper;

public class AccessControlCheckBoxPreference extends CheckBoxPreference implements PinCodeHelper.PinCodeDialogListener {

    public AccessControlCheckBoxPreference(@NonNull Context context) {
        super(context);
    }

    public AccessControlCheckBoxPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessControlCheckBoxPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onClick() {
        Context context = getContext();

        if (AccessControlLock.getInstance(context).isLocked()) {
            super.onClick();
        } else {
            // The dialog calls back onSuccess or onFailed on this preference.
            ParentalPinDialog.show(this, context, true).showPinDialog();
        }
    }

    public static final android.os.Parcelable.Creator<AccessControlCheckBoxPreference> CREATOR = new Parcelable.Creator<AccessControlCheckBoxPreference>() {
        public AccessControlCheckBoxPreference createFromParcel(Parcel in) {
            return null;
        }

        public AccessControlCheckBoxPreference[] newArray(int size) {
            return new AccessControlCheckBoxPreference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void onFailed(@Nullable Object parameter) {
        //Do nothing
    }

    @Override
    public void onSuccess(@Nullable Object parameter, @NonNull Context context) {
        // Runs the normal toggle, which persists the new checked state, only after the PIN dialog
        // reports success.
        super.onClick();
    }
}
