/*
 * Turns locale codes such as 'en' or 'pt_BR' into display names, and applies a locale kept in
 * default preferences under prefKey. The stored string is either 'default', which keeps the system
 * locale, or a language code with an optional '_'-separated country. wrapContext returns a
 * reconfigured context and also changes the process-wide default Locale. That second change
 * reaches any code reading Locale.getDefault, such as the SortKeys collator cache.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleHelper {

    private final Context context;
    private final String prefKey;

    LocaleHelper(Context context, String prefKey) {
        this.context = context;
        this.prefKey = prefKey;
    }

    protected static String localeDisplayName(String loc, String[] locCodes, String[] locNames) {
        // Codes listed in locCodes take precedence over computed names; locNames is read at the
        // same index, so both arrays must line up.
        for (int i = 0; i < locCodes.length; i++) {
            if (locCodes[i].equals(loc)) return locNames[i];
        }

        Locale locale = parseLocale(loc);
        // Only an empty code or one made only of underscores reaches this, since any other string
        // yields at least a language token.
        if (locale == null) throw new IllegalArgumentException("Unknown locale " + loc);

        StringBuilder sb = new StringBuilder();

        // Names come out in the locale's own language, e.g. 'de_DE' gives 'Deutsch (Deutschland)';
        // with no country name, no parentheses are added.
        appendCapitalized(sb, locale.getDisplayLanguage(locale));

        String country = locale.getDisplayCountry(locale);
        if (!StringUtils.isEmpty(country)) {
            sb.append(" (");
            appendCapitalized(sb, country);
            sb.append(')');
        }

        return sb.toString();
    }

    private static Locale parseLocale(String loc) {
        // Tokens past the second are ignored, so 'en_US_POSIX' parses like 'en_US'.
        StringTokenizer tokenizer = new StringTokenizer(loc, "_");
        if (tokenizer.hasMoreTokens()) {
            String language = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                String country = tokenizer.nextToken();
                return new Locale(language, country);
            } else {
                return new Locale(language);
            }
        }

        return null;
    }

    private static void appendCapitalized(StringBuilder sb, String str) {
        if (str.length() == 0) return;

        sb.append(Character.toUpperCase(str.charAt(0)));
        sb.append(str.substring(1));
    }

    public String getLocaleSetting() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, getDefaultLocaleSetting());
    }

    public String getDefaultLocaleSetting() {
        throw new NullPointerException();
    }
    public List<String> getLocaleNames(Context context, CharSequence[] locales) {
        Resources res = context.getResources();
        String[] locCodes = res.getStringArray(R.array.special_locale_codes);
        String[] locNames = res.getStringArray(R.array.special_locale_names);

        List<String> names = new ArrayList<>(locales.length);
        // One name per input code, in the same order, so the list lines up with the codes.
        for (CharSequence loc : locales) {
            names.add(localeDisplayName(loc.toString(), locCodes, locNames));
        }
        return names;
    }

    public Locale getLocale() {
        String locStr = getLocaleSetting();

        if ("default".equals(locStr)) return Locale.getDefault();
        return parseLocale(locStr);
    }

    @SuppressLint("ApplySharedPref")
    public void setLocaleSetting(String locales) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(prefKey, locales)
                .commit();
    }

    public Context wrapContext(Context context) {
        return wrapContext(context, context.getResources().getConfiguration());
    }

    public Context wrapContext(Context context, Configuration configuration) {
        final String locStr = getLocaleSetting();

        final Locale newLocale;
        // For 'default' the context is returned untouched and Locale's default is left as it is.
        if ("default".equals(locStr)) newLocale = null;
        else newLocale = parseLocale(locStr);

        if (newLocale != null) {
            Locale.setDefault(newLocale);

            // The passed configuration is copied, not changed.
            final Configuration newConfiguration = new Configuration(configuration);
            newConfiguration.setLocale(newLocale);

            context = FontScaler.createConfiguredContext(context, newConfiguration);
        }

        return context;
    }
}
