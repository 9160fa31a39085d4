package ru.bellevio.android.iptv.common.player.compat;

import android.os.Build;

/**
 * Platform features by API level.
 */
public final class SdkVersions {
    /** Notification channels exist from Android 8.0 (API 26). */
    public static final boolean SUPPORTS_NOTIFICATION_CHANNELS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    private SdkVersions() {
    }
}
