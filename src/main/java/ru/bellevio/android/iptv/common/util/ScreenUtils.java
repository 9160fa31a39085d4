package ru.bellevio.android.iptv.common.util;

import android.content.Context;

/**
 * Screen size classes.
 */
public class ScreenUtils {

    /**
     * Tablet layouts from a smallest width of 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
