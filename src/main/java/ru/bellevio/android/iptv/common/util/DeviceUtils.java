package ru.bellevio.android.iptv.common.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Device traits the screens adapt to.
 */
public class DeviceUtils {

    /**
     * A TV (leanback) device, whatever the user's tv_mode setting says.
     */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * A device whose system has no document picker (ACTION_OPEN_DOCUMENT), as on most TVs.
     */
    public static boolean hasLimitedDocumentsUi(Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
        return isTvDevice(context) || intent.resolveActivity(context.getPackageManager()) == null;
    }
}
