/*
 * Holds platform-version and device flags that are computed once when the class loads, plus two
 * action-bar helpers. One helper clears touchscreen focus blocking on the toolbar and its
 * container so they can take key focus. The other reports whether the default locale lays text out
 * right to left; SlideController and SlideControllerPair use it to pick the slide direction.
 */
package ru.bellevio.android.iptv.common.player.slide;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.bellevio.android.iptv.common.analytics.Analytics;

/** Флаги версий платформы и исправление фокуса панели действий. */
public class ActionBarUtils {

    private static final String TAG = "a";

    public static final boolean isApi26 = Build.VERSION.SDK_INT >= 26;

    /**
     * Each lower flag ORs in the one above it, so an API 26 device has all four set, while an API
     * 22 device has only isApi21 set.
     */
    public static final boolean isApi24 = isApi26 || Build.VERSION.SDK_INT >= 24;

    public static final boolean isApi23 = isApi24 || Build.VERSION.SDK_INT >= 23;

    public static final boolean isApi21 = isApi23 || Build.VERSION.SDK_INT >= 21;

    public static final boolean hasToolbarSupport = true;

    public static final boolean hasTouchFix = true;

    public static final boolean rtlSupported = true;

    public static final boolean hasAnimationSupport = true;

    public static final boolean notHtcOneModel;
    static {
        final Set<String> badModels = new HashSet<>();
        badModels.add("HTC One V");
        badModels.add("HTC One S");
        badModels.add("HTC One X");
        badModels.add("HTC One XL");
        // The match is exact and case-sensitive on Build.MODEL, so the flag is false only for
        // these four model strings.
        notHtcOneModel = !badModels.contains(Build.MODEL);
    }

    public static void fixActionBarFocus(final Activity appCompatActivity) {
        // View.setTouchscreenBlocksFocus exists from API 21 on, so older devices skip the whole
        // fix.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                final Toolbar actionBar = appCompatActivity.findViewById(R.id.action_bar);
                if (actionBar != null) {
                    // With blocking off, key navigation can move focus into the bar even on a
                    // touchscreen device.
                    actionBar.setTouchscreenBlocksFocus(false);
                }
                final ActionBarContainer actionBarContainer = appCompatActivity.findViewById(R.id.action_bar_container);
                if (actionBarContainer != null) {
                    actionBarContainer.setTouchscreenBlocksFocus(false);
                }
            } catch (final Exception e) {
                // Any failure is logged under tag "a" and swallowed, so the caller carries on.
                Analytics.getInstance().logError(TAG, "Error fixActionBarFocus", e);
            }
        }
    }

    public static boolean isRtlLayout() {
        // rtlSupported is the constant true, so the result rests only on the default locale's
        // layout direction.
        return rtlSupported &&
                TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
