/*
 * Locale picker whose picks are not applied straight away. A change listener routes each pick to
 * onLocaleChanged, which compares it with the stored app language and, if it differs, shows a
 * confirmation dialog that cannot be cancelled by back press or outside touch. Confirming stores
 * the locale and restarts the app through LocaleRestartClickListener; Cancel leaves the setting as
 * it was.
 */
package ru.bellevio.android.iptv.common.widget;

import OnlineTV.iptv.R;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class LocalePickerWithRestart extends LocalePicker {

    public LocalePickerWithRestart(Context context) {
        this(context, null);
    }

    public LocalePickerWithRestart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceChangeListener(new LocaleChangeListener(this, context));
    }

    private void showChangeLocaleDialog(final String locale) {
        final Context context = getContext();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.preference_change_language)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new LocaleRestartClickListener(context, locale))
                .setNegativeButton(R.string.button_cancel, CancelClickListener.INSTANCE);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean onLocaleChanged(final Context context, final Preference preference, final Object newValue) {
        String locale = newValue.toString();
        // The pick is always compared with the app language setting, whichever key this picker
        // has.
        String oldLocale = AppPreferences.getInstance(context).getLanguageLocale().getLocaleSetting();

        if (!locale.equals(oldLocale)) {
            // The new locale is stored only after the user confirms the restart
            showChangeLocaleDialog(locale);
        }

        // False keeps the preference's own value unchanged, even when the dialog was shown.
        return false;
    }

}
