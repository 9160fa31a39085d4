/*
 * OK handler of the language restart dialog: it stores the chosen locale as the app language
 * setting and then restarts the application.
 */
package ru.bellevio.android.iptv.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class LocaleRestartClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final String locale;

    public LocaleRestartClickListener(final Context context, final String locale) {
        this.context = context;
        this.locale = locale;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance(context).getLanguageLocale().setLocaleSetting(locale);
        // The context is cast to Activity, so it must be one. The setting is written first, so the
        // restarted app reads the new locale.
        IptvApplication.get((Activity)context).restart();
    }
}
