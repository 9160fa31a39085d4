package ru.bellevio.android.iptv.common.util;

public final class PreferenceKeys {

    /**
     * Keys of the access-control settings; each string must match the stored preference key
     * exactly.
     */
    public static final String[] ACCESS_CONTROL_KEYS = {
            "access_control_hide_playlist_url",
            "access_control_lock_playlist_settings",
            "access_control_lock_udp_proxies_settings",
            "access_control_lock_epg_settings",
            "access_control_lock_recording",
            "access__control_lock_import_export"};

    /**
     * True only for the four parental-lock keys; the comparison is exact and a null key gives
     * false.
     */
    public static boolean isParentalLockKey(String key) {
        return "hide_parental_lock_channels".equals(key) ||
                "parental_control_pin_code".equals(key) ||
                "parental_control_lock_time_view".equals(key) ||
                "parental_control_lock_time_edit".equals(key);
    }

    /**
     * True for the keys that change which channels and pages are listed: the parental-lock keys
     * and the favourites matching mode.
     */
    public static boolean affectsChannels(String key) {
        return isParentalLockKey(key) || "match_favorites".equals(key);
    }
}
