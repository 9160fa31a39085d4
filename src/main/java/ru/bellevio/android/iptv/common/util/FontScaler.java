/*
 * Applies the user's stored font size to a Context before its UI is built. applyFontScale writes
 * the scale into the resources' own Configuration and DisplayMetrics, then hands that
 * configuration to createConfiguredContext. That method returns a new configuration context on N
 * and later, and on older releases updates the existing resources in place.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class FontScaler {
    /**
     * Use default context's configuration and default display metrics.
     */
    public static Context applyFontScale(Context context) {
        float fontScale = AppPreferences.getInstance(context).getFontSize();

        // A scale of exactly 1 needs no change, so the context is returned as it is.
        if (Float.compare(fontScale, 1f) == 0) {
            return context;
        }

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // This configuration object is the one the resources hold, so the new scale is set on them
        // in place before any new context exists.
        config.fontScale = fontScale;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Text sizes in sp follow scaledDensity, so a scale of 1.3 on a density of 2.0 gives 2.6
        // pixels per sp.
        metrics.scaledDensity = config.fontScale * metrics.density;

        return createConfiguredContext(context, config);
    }

    public static Context createConfiguredContext(Context context, Configuration config) {
        // On N and later the caller must use the returned context. On older releases the same
        // context comes back with its resources updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.createConfigurationContext(config);
        } else {
            Resources resources = context.getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        return context;
    }
}
