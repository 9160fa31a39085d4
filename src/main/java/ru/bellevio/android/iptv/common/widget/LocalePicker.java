/*
 * List preference for one of three locale settings, chosen by its key. It takes the matching
 * LocaleHelper from AppPreferences, builds entry labels from it when none are given, and selects
 * the stored setting.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.LocaleHelper;

public class LocalePicker extends ListPreferenceWithValue {

    public LocalePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        AppPreferences prefs = AppPreferences.getInstance(context);
        LocaleHelper localeHelper;
        switch (getKey()) {
            case "language":
                localeHelper = prefs.getLanguageLocale();
                break;
            case "default_audio_track_locale":
                localeHelper = prefs.getDefaultAudioTrackLocale();
                break;
            case "default_subtitles_track_locale":
                localeHelper = prefs.getDefaultSubtitlesTrackLocale();
                break;
            default:
                // Any other key is rejected, so the preference must be declared with one of the
                // three keys above.
                throw new IllegalStateException();
        }

        // Labels given in the layout are kept; they are built from the entry values only when
        // there are none.
        if (getEntries() == null || getEntries().length == 0) {
            setEntries(localeHelper.getLocaleNames(context, getEntryValues()).toArray(new String[0]));
        }

        setValue(localeHelper.getLocaleSetting());
    }
}
