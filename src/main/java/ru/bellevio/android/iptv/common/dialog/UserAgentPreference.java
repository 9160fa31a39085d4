/*
 * User-agent preference whose reset default comes from AppPreferences.getDefaultUserAgent rather
 * than from the android:defaultValue attribute.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.Context;
import android.util.AttributeSet;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class UserAgentPreference extends EditTextWithResetPreference {

    public UserAgentPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the base constructor, so it may use only its parameters, not fields of this
     * class.
     */
    @Override
    protected String initDefaultValue(final Context context, final AttributeSet attrs) {
        return AppPreferences.getInstance(context).getDefaultUserAgent();
    }
}
