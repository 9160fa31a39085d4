/*
 * An integer dialog preference whose range comes from XML attributes. Either bound can be
 * overridden at read time by an integer stored under another preference key named in the XML. The
 * value itself is persisted as an int, with the XML default used when nothing is stored.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;

import ru.bellevio.android.iptv.common.ThemeAttributes;

public class NumberPickerPreference extends DialogPreference {

    public static final String DIALOG_TAG = "np_tag";

    private final int mMax;
    private final int mMin;
    private final String mMaxExternalKey;
    private final String mMinExternalKey;
    private int mDefault;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices follow ThemeAttributes.themeAttrsExtra as read here: 0 is the maximum,
        // 1 the maximum key, 2 the minimum and 3 the minimum key. Without XML values, the range
        // defaults to 0 to 5.
        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttributes.themeAttrsExtra, 0, 0);
        mMaxExternalKey = a.getString(1);
        mMinExternalKey = a.getString(3);

        mMax = a.getInt(0, 5);
        mMin = a.getInt(2, 0);
        a.recycle();
    }

    public int getMax() {
        int max = mMax;

        // For example, with mMax 5 and a maximum key that stores 10, the result is 10; if that key
        // holds nothing, the result is 5. This needs the preference to be attached to shared
        // preferences.
        if (mMaxExternalKey != null) max = getSharedPreferences().getInt(mMaxExternalKey, mMax);

        return max;
    }

    public int getMin() {
        int min = mMin;

        if (mMinExternalKey != null) min = getSharedPreferences().getInt(mMinExternalKey, mMin);

        return min;
    }

    public int getValue() {
        // mDefault is set only in onGetDefaultValue, so without an XML default an unset value
        // reads as 0.
        return getPersistedInt(mDefault);
    }

    @Nullable
    @Override
    protected Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // Falls back to mMin when the default attribute gives no integer.
        mDefault = a.getInt(index, mMin);
        return mDefault;
    }

    public void setValue(int value) {
        persistInt(value);
    }
}
