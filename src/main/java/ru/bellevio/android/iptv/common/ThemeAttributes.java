package ru.bellevio.android.iptv.common;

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

            2130969100,
            2130969104,
            2130969127,
            2130969128

    };
}
