/*
 * A dialog preference with no widget area, which IconsPreferenceFragment recognizes by type to
 * open ClearCustomIconsDialog.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;

public class ClearCustomIconsPreference extends DialogPreference {

    public ClearCustomIconsPreference(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        // Resource 0 removes the widget layout, so the row shows no control on its right side.
        setWidgetLayoutResource(0);
    }
}
