package ru.bellevio.android.iptv.common.util;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * What the device is and can do: TV, key navigation, picture-in-picture, memory.
 */
public class DeviceUtils {

    /**
     * A TV (leanback) device.
     */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * The app runs in TV mode (preference tv_mode, first set from the device).
     */
    public static boolean isTv(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tv_mode", false);
    }

    /**
     * TV devices have no full documents UI (no ACTION_OPEN_DOCUMENT picker).
     */
    public static boolean hasLimitedDocumentsUi(Context context) {
        return isTvDevice(context);
    }

    public static boolean isCastUnsupported(Context context) {
        return isTvDevice(context);
    }

    public static boolean isPictureInPictureSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static boolean isPipSupported(Context context) {
        return isPictureInPictureSupported(context);
    }

    /**
     * The device is driven by a D-pad, trackball or wheel rather than by touch alone.
     */
    public static boolean hasKeyNavigation(Context context) {
        int navigation = context.getResources().getConfiguration().navigation;
        return navigation == Configuration.NAVIGATION_DPAD
                || navigation == Configuration.NAVIGATION_TRACKBALL
                || navigation == Configuration.NAVIGATION_WHEEL
                || isTvDevice(context);
    }

    /**
     * Low-memory devices release the player when it leaves the screen.
     */
    public static boolean shouldReleasePlayer(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }
}
