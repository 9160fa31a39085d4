/*
 * Edit-text preference that remembers its default value so resetToDefaultValue can restore it
 * later.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class EditTextWithResetPreference extends EditTextPreference {
    private String defaultValue;

    public EditTextWithResetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initDefaultValue is overridable and runs inside this constructor, before any subclass
        // fields are set.
        defaultValue = initDefaultValue(context, attrs);
        setDefaultValue(defaultValue);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    protected String initDefaultValue(final Context context, final AttributeSet attrs) {
        String defValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
        // A missing android:defaultValue attribute gives an empty string.
        return defValue == null ? "" : defValue;
    }

    public void resetToDefaultValue() {
        setText(defaultValue);
    }
}
