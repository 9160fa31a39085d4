package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

public final class ThemeAttributes {
    public static final int[] themeAttrs = {
            2130968987,
            2130968988,
            2130968989,
            2130968990,
            2130968991,
            2130969241,
            2130969242,
            2130969243,
            2130969260,
            2130969403
    };
    public static final int[] themeAttrsExtra = {
            // NumberPickerPreference: max, maxExternalKey, min, minExternalKey (aapt cannot keep
            // the original attribute type id 0x7f04, so they are referenced by name).
            R.attr.max,
            R.attr.maxExternalKey,
            R.attr.min,
            R.attr.minExternalKey

    };
}
