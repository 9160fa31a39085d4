package ru.bellevio.android.iptv.common.util;

import android.util.TypedValue;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Gives the view the theme's pressed/focused item background.
     */
    public static void setSelectableBackground(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setBackgroundResource(value.resourceId);
    }
}
