/*
 * A Preference drawn with the preference_progress layout; both inflation constructors set that
 * layout, so it applies whichever constructor the framework calls.
 */
package ru.bellevio.android.iptv.common.updates;

import OnlineTV.iptv.R;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ProgressPreference extends Preference {
    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_progress);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_progress);
    }
}
