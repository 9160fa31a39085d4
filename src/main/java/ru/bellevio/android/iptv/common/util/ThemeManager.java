/*
 * Switches the app between dark, light and follow-system night modes and notices when the system
 * night mode flips. A chosen theme is stored as "active_theme" and mapped through a lazily built
 * table to a night mode. That mode goes to UiModeManager on S and later, and to AppCompatDelegate
 * on older releases. applyStoredTheme reapplies the "theme" preference at start-up. When icon
 * backgrounds follow the theme, each effective change pauses icon loading requests.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashMap;
import java.util.Map;

import ru.bellevio.android.iptv.common.icon.IconLoader;

public class ThemeManager {
    /**
     * Last night state seen by updateNightMode; it is null until the first call, so the first call
     * only records a value.
     */
    private static Boolean nightMode;
    private static Map<String, Pair<Integer, Integer>> themeModes;

    public static void applyTheme(Context context, String theme) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Asking again for the theme already active returns early, so the night mode is not reset
        // and icon requests are not paused.
        String activeTheme = sharedPreferences.getString("active_theme", context.getString(R.string.theme_value_dark));
        if (theme.equals(activeTheme)) {
            return;
        }

        sharedPreferences.edit().putString("active_theme", theme).apply();
        setNightMode(context, theme);

        if (AppPreferences.getInstance(context).isIconsBackgroundTheme())
            IconLoader.getInstance(context).pauseRequests();
    }

    /**
     * Maps each theme value to a pair of (UiModeManager night mode, AppCompatDelegate night mode).
     */
    private static void initThemeModes(Context context) {
        themeModes = new HashMap<>(3);
        // Dark and light map to the same constant in both slots, while the system default maps to
        // automatic on UiModeManager and to follow-system on AppCompatDelegate.
        themeModes.put(context.getString(R.string.theme_value_dark), new Pair<>(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_YES));
        themeModes.put(context.getString(R.string.theme_value_light), new Pair<>(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_NO));
        themeModes.put(context.getString(R.string.theme_value_system_default), new Pair<>(UiModeManager.MODE_NIGHT_AUTO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    private static Pair<Integer, Integer> findThemeModes(Context context, String theme) {
        synchronized (ThemeManager.class) {
            if (themeModes == null) {
                initThemeModes(context);
            }
            Pair<Integer, Integer> pair = themeModes.get(theme);
            // An unknown theme value falls back to the dark modes.
            return pair != null ? pair : themeModes.get(context.getString(R.string.theme_value_dark));
        }
    }

    public static void applyStoredTheme(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("theme", context.getString(R.string.theme_value_dark));
        // The "theme" value is copied into "active_theme" so that a later applyTheme with the same
        // value is skipped.
        sharedPreferences.edit().putString("active_theme", theme).apply();
        setNightMode(context, theme);
    }

    public static void updateNightMode(Context context, Configuration configuration) {

        // From R on, isNightModeActive is read; earlier releases mask the night bits out of
        // uiMode.
        boolean nightMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                configuration.isNightModeActive() :
                (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        Boolean previousMode = ThemeManager.nightMode;

        // Icon requests are paused only for a real change, for example false then true, and only
        // when icon backgrounds follow the theme.
        if (previousMode != null && !previousMode.equals(nightMode) &&
                AppPreferences.getInstance(context).isIconsBackgroundTheme())
            IconLoader.getInstance(context).pauseRequests();

        ThemeManager.nightMode = nightMode;
    }

    private static void setNightMode(Context context, String theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                    .setApplicationNightMode(findThemeModes(context, theme).first);
        } else {
            AppCompatDelegate.setDefaultNightMode(findThemeModes(context, theme).second);
        }
    }
}
