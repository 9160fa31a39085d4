/*
 * Dialog preference for the access-control reset row; a widget layout resource of 0 leaves the row
 * with no widget at its end.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class ResetAccessControlPreference extends DialogPreference {
    public ResetAccessControlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(0);
    }
}
