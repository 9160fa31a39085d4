/*
 * Wraps the app's default SharedPreferences in a single shared instance with typed getters and
 * setters, each reading or writing one key, and every write goes through apply(). On first
 * creation the constructor migrates older keys (use_external_player, background_play, tv_mode). A
 * few getters do the same lazily (channels view mode, proxy use) and write the derived value back,
 * so each migration runs once. String-valued settings are parsed with fallbacks to defaults on bad
 * input. Nested enums map stored keys to SQL sort clauses, D-pad key handling and clock display.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public class AppPreferences {

    /**
     * Maps each color name accepted for icons_background to its ARGB int; "transparent" is 0,
     * meaning zero alpha.
     */
    private static final Map COLOR_NAMES = new HashMap();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppPreferences instance = null;

    static {
        COLOR_NAMES.put("white", 0xFFFFFFFF);
        COLOR_NAMES.put("black", 0xFF000000);
        COLOR_NAMES.put("transparent", 0);
    }

    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Cached default user agent, built lazily by getUserAgent or getDefaultUserAgent.
     */
    private String userAgent;

    /**
     * Each migration below first checks for or removes its key, so it runs once per install; later
     * launches find the key already in place.
     */
    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

        // use_external_player is derived from older settings. It is the inverse of internal_player
        // when that key exists, and otherwise true only when a steaming_player string was saved.
        // For example, internal_player=true gives use_external_player=false.
        if (!prefs.contains("use_external_player")) {

            final boolean useExternal;

            if (prefs.contains("internal_player")) {
                useExternal = !prefs.getBoolean("internal_player", false);
            } else {
                useExternal = prefs.getString("steaming_player", null) != null;
            }

            prefs.edit().putBoolean("use_external_player", useExternal).apply();
        }

        // Converts the old boolean to an int type, 3 when background play was on and 1 when it was
        // off, and passes it through l0.G. The old key is removed in the same edit, so this branch
        // does not run again.
        if (prefs.contains("background_play")) {
            boolean backgroundPlay = prefs.getBoolean("background_play", false);
            int type = backgroundPlay ? 3 : 1;

            prefs.edit()
                    .remove("background_play")
                    .putString("background_play_type", com.google.firebase.crashlytics.h.j.l0.G(type))
                    .apply();
        }

        // tv_mode is seeded from the device type only when it is missing, so a stored choice is
        // never overwritten.
        if (!prefs.contains("tv_mode")) {
            boolean tvDevice = DeviceUtils.isTvDevice(context);
            prefs.edit().putBoolean("tv_mode", tvDevice).apply();
        }
    }

    private String buildUserAgent() {
        AppInfo appInfo = new AppInfo(context);
        return String.format(
                        "0000/000000",
                        System.getProperty("os.name", "Linux"),
                        Build.VERSION.RELEASE,
                        Build.MANUFACTURER,
                        Build.MODEL,
                        Build.ID,
                        appInfo.getLabel(),
                        appInfo.getVersionName());
    }

    /**
     * Reads a stored index; values 0 to 2 index into the array from the l0 values method. Any
     * other value, including the -1 default when the key is absent, triggers migration from
     * list_view_mode.
     */
    public int getChannelsViewMode() {
        int mode = prefs.getInt("channels_view_mode", -1);
        int[] modes = com.google.firebase.crashlytics.h.j.l0.ru$bellevio$android$iptv$common$util$Preferences$ChannelsViewMode$s$values();

        if (mode >= 0 && mode < 3) {
            return modes[mode];
        }

        // Migrate
        boolean isListViewMode = prefs.getBoolean("list_view_mode", false);
        // true becomes 1 and false becomes 2. The old key is removed and the new value is stored,
        // so the next call takes the indexed path.
        mode = isListViewMode ? 1 : 2;
        prefs.edit().remove("list_view_mode").apply();
        setChannelsViewMode(mode);

        return mode;
    }

    /**
     * Synchronizes on the class so only one instance is ever built. The context from the first
     * call is the one kept; later arguments are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences(context);
            }

            return instance;
        }
    }

    public String getChannelsUrl() {
        return prefs.getString("channels_url", null);
    }

    public void setChannelsUrl(String url) {
        prefs.edit().putString("channels_url", url).apply();
    }

    public void setChannelsViewMode(int mode) {
        // The mode is passed through l0.j before it is stored.
        prefs.edit().putInt("channels_view_mode", com.google.firebase.crashlytics.h.j.l0.j(mode)).apply();
    }

    public int getLastChannelNumber() {
        return prefs.getInt("last_channel_number", 0);
    }

    public long getLastPlaylistId() {
        // -1 means no playlist has been saved, just as the channel number defaults to 0.
        return prefs.getLong("last_playlist_id", -1);
    }

    /**
     * Both keys are written in one edit, so the number and the playlist id change together.
     */
    public void setLastChannel(ChannelOptions options) {
        prefs.edit()
                .putInt("last_channel_number", options.getNumber())
                .putLong("last_playlist_id", options.getPlaylistId())
                .apply();
    }

    public int getPreviousChannelNumber() {
        return prefs.getInt("previous_channel_number", 0);
    }

    public long getPreviousPlaylistId() {
        return prefs.getLong("previous_playlist_id", -1);
    }

    public void setPreviousChannel(int channelNumber, long playlistId) {
        prefs.edit()
                .putInt("previous_channel_number", channelNumber)
                .putLong("previous_playlist_id", playlistId)
                .apply();
    }

    /**
     * Only UI_MODE_NIGHT_NO counts as day; night and undefined configurations both return true.
     */
    private boolean isNightMode() {

        int currentMode = context.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;

        return currentMode != Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * "theme" follows night mode (black at night, white by day) and "contrast" gives the opposite.
     * Any other value must be a COLOR_NAMES key, whose Integer is unboxed.
     */
    public int getIconsBackgroundColor() {
        String value = prefs.getString("icons_background", "white");

        if ("theme".equals(value)) {
            return isNightMode() ? 0xFF000000 : 0xFFFFFFFF;
        } else if ("contrast".equals(value)) {
            return isNightMode() ? 0xFFFFFFFF : 0xFF000000;
        } else {
            return (Integer) COLOR_NAMES.get(value);
        }
    }

    /**
     * True for the two values whose color depends on night mode.
     */
    public boolean isIconsBackgroundTheme() {
        String value = prefs.getString("icons_background", "white");
        return "theme".equals(value) || "contrast".equals(value);
    }

    public Page getLastCategory() {
        // Page.fromJson receives null when no category has been saved.
        return Page.fromJson(prefs.getString("last_category", null));
    }

    public void setLastCategory(Page page) {
        prefs.edit().putString("last_category", page.toJson()).apply();
    }

    /**
     * Falls back to the external storage root when no path is stored or when the stored directory
     * no longer exists.
     */
    public String getConfigurationPath() {
        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String configurationPath = prefs.getString("configuration_path", null);
        if (configurationPath == null) {
            return defaultPath;
        }

        File dir = new File(configurationPath);
        if (dir.exists()) {
            return configurationPath;
        } else {
            return defaultPath;
        }
    }

    public void setConfigurationPath(String configurationPath) {
        prefs.edit().putString("configuration_path", configurationPath).apply();
    }

    public boolean isMatchFavoritesByName() {
        // Defaults to matching by name when the key is absent.
        return "match_favorites_by_name".equals(prefs.getString("match_favorites", "match_favorites_by_name"));
    }

    public boolean isShowChannelNumbers() {
        return prefs.getBoolean("show_channel_numbers", false);
    }

    public String getStreamingPlayer() {
        return prefs.getString("steaming_player", null);
    }

    public void setStreamingPlayer(String streamPlayer) {
        prefs.edit().putString("steaming_player", streamPlayer).apply();
    }

    /**
     * The stored value is a string of milliseconds, and its default comes from a string resource.
     */
    public long getPlaylistUpdatePeriod() {
        final String defaultPeriod = context.getString(R.string.playlist_update_period_value_6_hours);

        String value = prefs.getString("playlist_update_period", defaultPeriod);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Fallback of 6 × 60 × 60 × 1000 = 21,600,000 ms when the string does not parse.
            return 6 * 60 * 60 * 1000; // 6 hours
        }
    }

    public float getFontSize() {
        try {
            // Stored as a string; any exception while reading or parsing it yields a scale of 1.0.
            return Float.parseFloat(prefs.getString("font_size", "1.0"));
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * The stored value is the lower-case enum name, so "best_fit" is upper-cased to BEST_FIT. An
     * unknown name makes valueOf throw, and BEST_FIT is kept.
     */
    public PlayerSettings.AspectRatio getDefaultAspectRatio() {
        PlayerSettings.AspectRatio aspectRatio = PlayerSettings.AspectRatio.BEST_FIT;
        try {
            aspectRatio = PlayerSettings.AspectRatio.valueOf(
                 prefs.getString("default_aspect_ratio",
                     PlayerSettings.AspectRatio.BEST_FIT.name().toLowerCase())
                     .toUpperCase()
                 );
        } catch (Exception ignored) {
        }
        return aspectRatio;
    }

    public float getVideoPlayerBrightness() {
        return prefs.getFloat("video_player_brightness", -1);
    }

    public void setVideoPlayerBrightness(float brightness) {
        prefs.edit().putFloat("video_player_brightness", brightness).apply();
    }

    public int getBackgroundPlayType() {
        // The default is l0.G(1), the same conversion the constructor migration writes with.
        return com.google.firebase.crashlytics.h.j.l0.F(prefs.getString("background_play_type",
                com.google.firebase.crashlytics.h.j.l0.G(1)));
    }

    public int getVideoScreenOrientation() {
        String value = prefs.getString("video_screen_orientation",
                com.google.firebase.crashlytics.h.j.l0.L(1));
        int orientation = com.google.firebase.crashlytics.h.j.l0.K(value);
        // A result of 0 from l0.K is replaced with 1.
        return orientation != 0 ? orientation : 1;
    }

    public void setProxyUse(boolean proxyUse) {
        prefs.edit().putBoolean("proxy_use", proxyUse).apply();
    }

    public boolean isProxyUse() {
        boolean useProxy = true;
        // The IGMP check runs only while no choice is stored, and its result is saved, so later
        // calls return the stored value.
        if (!prefs.contains("proxy_use")) {
            // Use the proxy by default only on devices without IGMP support
            useProxy = !new File("/proc/net/igmp").exists();
            prefs.edit().putBoolean("proxy_use", useProxy).apply();
        }

        return prefs.getBoolean("proxy_use", useProxy);
    }

    public int getProxyPort() {
        return prefs.getInt("proxy_port", -1);
    }

    public String getProxyIpAddress() {
        return prefs.getString("proxy_ip_address", null);
    }

    public int getProxyType() {
        return prefs.getInt("proxy_type", 1);
    }

    public String getRecordingsPath() {
        // Prefers the app-specific Movies directory on external storage; getExternalFilesDir
        // returns null when that storage is unavailable, and the internal files directory is used
        // instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);

        final File dirRecordings;
        if (dir != null) {
            dirRecordings = new File(dir, "Recordings");
        } else {
            dirRecordings = new File(context.getFilesDir(), "Recordings");
        }

        // The result of mkdirs is ignored; it returns false also when the directory already
        // exists, and the path is returned either way.
        dirRecordings.mkdirs();
        return dirRecordings.getAbsolutePath();
    }

    public boolean isBrightnessGesture() {
        return prefs.getBoolean("brightness_gesture", true);
    }

    public boolean isVolumeGesture() {
        return prefs.getBoolean("volume_gesture", true);
    }

    public long getVideoPlayerUiTimeout() {
        // Stored in seconds, so the default of 4 becomes 4000 ms. The multiplication is done in
        // int before widening to long.
        return prefs.getInt("video_player_ui_timeout", 4) * 1000;
    }

    public ClockMode getClockMode() {
        ClockMode clockMode = ClockMode.fromKey(prefs.getString("clock", ClockMode.NO.getKey()));
        // A stored key that matches no ClockMode gives NO.
        return clockMode != null ? clockMode : ClockMode.NO;
    }

    public void setClockMode(ClockMode clockMode) {
        prefs.edit().putString("clock", clockMode.getKey()).apply();
    }

    public boolean isAutohideChannelsList() {
        return prefs.getBoolean("autohide_channels_list", false);
    }

    public boolean isChromecastEnabled() {
        return prefs.getBoolean("chromecast_enabled", true);
    }

    public boolean isCastTranscodingEnabled() {
        return prefs.getBoolean("cast_transcoding_enabled", true);
    }

    public void setCastTranscodingEnabled(boolean enabled, boolean never) {
        prefs.edit()
            .putBoolean("cast_transcoding_enabled", enabled)
            .apply();

        // The never-ask flag is only ever set to true here; passing false leaves any earlier value
        // in place.
        if (never) {
            prefs.edit()
                .putBoolean("chromecast_transcoding_enabled_never_ask", true)
                .apply();
        }
    }

    public boolean isPressBackTwiceToExit() {
        return prefs.getBoolean("press_back_twice_to_exit", false);
    }

    public boolean isAutoplayLastChannel() {
        return prefs.getBoolean("autoplay_last_channel", false);
    }

    public boolean isParentalControlLockOnExit() {
        return prefs.getBoolean("parental_control_lock_on_exit", true);
    }

    public int getHardwareAcceleration() {
        getAppInstanceCount();
        // The stored string is converted by l0.J, with l0.I(2) as the default.
        return com.google.firebase.crashlytics.h.j.l0.J(
                prefs.getString("hardware_acceleration",
                        com.google.firebase.crashlytics.h.j.l0.I(2)));
    }

    public PlayerSettings.CodecMode getVideoDecoderMode() {
        // Switches on l0.j of the acceleration value: 1 and 3 select HARDWARE_PLUS and 2 selects
        // SOFTWARE. 0 and any other value give AUTO, because default shares that branch.
        switch (com.google.firebase.crashlytics.h.j.l0.j(getHardwareAcceleration())) {
            default:
            case 0:
                return PlayerSettings.CodecMode.AUTO;

            case 1:
            case 3:
                return PlayerSettings.CodecMode.HARDWARE_PLUS;

            case 2:
                return PlayerSettings.CodecMode.SOFTWARE;
        }
    }

    public boolean isCheckWifiState() {
        return prefs.getBoolean("check_wifi_state", true);
    }

    public void setCheckWifiState(boolean checkWifiState) {
        prefs.edit().putBoolean("check_wifi_state", checkWifiState).apply();
    }

    public boolean isRestoreConnectionOnErrors() {
        return prefs.getBoolean("restore_connection_on_errors", false);
    }

    public boolean isRestoreConnectionOnErrorsInternalPlayer() {
        return prefs.getBoolean("restore_connection_on_errors_internal_player", true);
    }

    public boolean isCategoriesAsTabs() {
        // The default is the list appearance, so tabs stay off until chosen.
        return "categories_as_tabs".equals(prefs.getString("categories_appearance", "categories_as_list"));
    }

    public LocaleHelper getLanguageLocale() {
        // Each call returns a new LocaleHelper bound to the "language" key, whose default setting
        // is "default".
        return new LocaleHelper(context, "language") {
            @Override
            public String getDefaultLocaleSetting() {
                return "default";
            }
        };
    }

    public LocaleHelper getDefaultAudioTrackLocale() {
        return new LocaleHelper(context, "default_audio_track_locale") {
            @Override
            public String getDefaultLocaleSetting() {
                // Reads the app language setting each time the default is asked for, so the audio
                // default follows later language changes.
                return AppPreferences.this.getLanguageLocale().getLocaleSetting();
            }
        };
    }

    public LocaleHelper getDefaultSubtitlesTrackLocale() {
        return new LocaleHelper(context, "default_subtitles_track_locale") {
            @Override
            public String getDefaultLocaleSetting() {
                return "disabled";
            }
        };
    }

    public boolean isUseExternalPlayer() {
        return prefs.getBoolean("use_external_player", false);
    }

    public boolean isFastScroll() {
        // Requires Lollipop or later and a non-TV device before the preference is even consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && !DeviceUtils.isTvDevice(context)
            && prefs.getBoolean("fast_scroll", false);
    }

    public boolean isAlwaysAllowRecord() {
        return prefs.getBoolean("always_allow_record", false);
    }

    public void setAlwaysAllowRecord(boolean alwayAllowRecord) {
        prefs.edit().putBoolean("always_allow_record", alwayAllowRecord).apply();
    }

    public boolean isAccessControlHidePlaylistUrl() {
        return prefs.getBoolean("access_control_hide_playlist_url", false);
    }

    public boolean isAccessControlLockPlaylistSettings() {
        return prefs.getBoolean("access_control_lock_playlist_settings", false);
    }

    public boolean isAccessControlLockEpgSettings() {
        return prefs.getBoolean("access_control_lock_epg_settings", false);
    }

    public boolean isAccessControlLockUdpProxiesSettings() {
        return prefs.getBoolean("access_control_lock_udp_proxies_settings", false);
    }

    public boolean isAccessControlLockRecording() {
        return prefs.getBoolean("access_control_lock_recording", false);
    }

    public boolean isAccessControlLockImportExport() {
        return prefs.getBoolean("access__control_lock_import_export", false);
    }

    public void setCustomLicense(String customLicenseUserName, String customLicensePassword) {
        prefs.edit()
            .putString("custom_license_username", customLicenseUserName)
            .putString("custom_license_password", customLicensePassword)
            .apply();
    }

    @Nullable
    public Pair getCustomLicenseCredentials() {
        String username = prefs.getString("custom_license_username", null);
        String password = prefs.getString("custom_license_password", null);

        // Both values must be stored; if either is missing the result is null rather than a
        // partial pair.
        return username != null && password != null ? new Pair(username, password) : null;
    }

    public boolean isTvMode() {
        return prefs.getBoolean("tv_mode", false);
    }

    public boolean isEpgIcons() {
        return prefs.getBoolean("epg_icons", true);
    }

    public boolean isEnableCustomUpdates() {
        return prefs.getBoolean("enable_custom_updates", true);
    }

    public void setEnableCustomUpdates(boolean enable) {
        prefs.edit().putBoolean("enable_custom_updates", enable).apply();
    }

    public boolean isChannelListContentAll() {
        return "channel_list_content_all".equals(prefs.getString("channel_list_content", "channel_list_content_category"));
    }

    /**
     * The enum ordinal is what gets stored, so reordering ChannelsSortMode constants would change
     * what saved values mean. When the key is absent, the default 0 is Number for both lists; the
     * Manual fallback for favorites applies only to an out-of-range ordinal.
     */
    public ChannelsSortMode getChannelsSortMode(boolean favorites) {
        String key = favorites ? "favorites_channels_sort_mode" : "channels_sort_mode";
        int ord = prefs.getInt(key, 0);
        ChannelsSortMode[] modes = ChannelsSortMode.values();
        if (ord >= 0 && ord < modes.length) {
            return modes[ord];
        } else {
            return favorites ? ChannelsSortMode.Manual : ChannelsSortMode.Number;
        }
    }

    public void setChannelsSortMode(ChannelsSortMode sortMode, boolean favorites) {
        String key = favorites ? "favorites_channels_sort_mode" : "channels_sort_mode";
        prefs.edit().putInt(key, sortMode.ordinal()).apply();
    }

    public boolean isHideParentalLockChannels() {
        return prefs.getBoolean("hide_parental_lock_channels", false);
    }

    /**
     * When set, a plain http stream is played from its own url even if connections are restored
     * on errors.
     */
    public boolean isDirectPlayback() {
        return prefs.getBoolean("direct_playback", false);
    }

    public boolean isHideOnScroll() {
        return prefs.getBoolean("hide_on_scroll", false);
    }

    public boolean isKartinaTvIntegrationEnabled() {
        return prefs.getBoolean("kartina_tv_integration", false);
    }

    /**
     * The manual order of favourites is the order they were added in.
     */
    public boolean isSortByDateAdded() {
        return prefs.getBoolean("sort_by_date_added", false);
    }

    public boolean isRecentEnabled() {
        return prefs.getBoolean("recent_enabled", true);
    }

    public Page getStartPage() {
        // Any value other than the three named pages restores the last saved category, or
        // categories when none is saved.
        String value = prefs.getString("start_page", "all_channels");
        switch (value) {
            case "all_channels":
                return Page.allChannels();
            case "favorites":
                return Page.favorites();
            case "categories":
                return Page.categories();
            default:
                Page page = getLastCategory();
                return page == null ? Page.categories() : page;
        }
    }

    public int getAppInstanceCount() {
        // Throws if the application context is null, and the cast fails if it is not an
        // IptvApplication. The method always returns 2.
        Objects.requireNonNull((IptvApplication) context.getApplicationContext());
        return 2;
    }

    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = buildUserAgent();
        }

        // A stored user_agent overrides the built default, which is built once and cached in
        // userAgent.
        return prefs.getString("user_agent", userAgent);
    }

    public String getDefaultUserAgent() {
        if (userAgent == null) {
            userAgent = buildUserAgent();
        }

        return userAgent;
    }

    public boolean needsIconMigration() {
        // True until the migration marker key has been written, whatever its value.
        return !prefs.contains("migration_icons_to_internal_stroage");
    }

    public DpadSwitchMode getDpadSwitchChannels() {
        // The preference is stored under the same string as UP_DOWN's key, and its value is one of
        // the mode keys, with DOWN_UP as the default. An unknown value makes fromKey return null.
        String value = prefs.getString(DpadSwitchMode.UP_DOWN.getKey(), DpadSwitchMode.DOWN_UP.getKey());
        return DpadSwitchMode.fromKey(value);
    }

    public void setPlaybackFailedTime(boolean playbackFailed) {
        // true stores the current wall-clock time in ms; false stores 0.
        long time = playbackFailed ? System.currentTimeMillis() : 0;
        prefs.edit().putLong("playback_failed_time", time).apply();
    }

    /**
     * Each constant carries a SQL ORDER BY fragment for the channels query.
     */
    public enum ChannelsSortMode {

        /**
         * Name uses Android SQLite's LOCALIZED collation. Manual sorts by sort_id and falls back
         * to the channel number where sort_id is null.
         */
        Number("channels.number"), Name("channels.name COLLATE LOCALIZED"), Url("channels.url"), Manual("IFNULL(sort_id,channels.number)");

        private final String sortKey;

        ChannelsSortMode(String sortKey) {
            this.sortKey = sortKey;
        }

        public String getOrderByClause() {
            return sortKey;
        }
    }

    /**
     * Each mode maps key codes to a three-state answer: true for the group containing CHANNEL_UP,
     * false for the group containing CHANNEL_DOWN, and null for keys the mode does not handle.
     */
    public enum DpadSwitchMode {
        UP_DOWN("dpad_switch_channels") {
            @Override
            public Boolean matchKeyCode(int keyCode) {
                // Under UP_DOWN, D-pad down counts with CHANNEL_UP, the reverse of DOWN_UP. Page
                // keys are not mapped in this mode and return null.
                switch (keyCode) {
                     case KeyEvent.KEYCODE_DPAD_DOWN:
                     case KeyEvent.KEYCODE_CHANNEL_UP: return true;

                     case KeyEvent.KEYCODE_DPAD_UP:
                     case KeyEvent.KEYCODE_CHANNEL_DOWN: return false;
                    default: return null;
                }
            }
        },
        RIGHT_LEFT("dpad_switch_channels_right_left") {
            @Override
            public Boolean matchKeyCode(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_CHANNEL_UP: return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN: return false;
                    default: return null;
                }
            }
        },
        DOWN_UP("dpad_switch_channels_reverse") {
            @Override
            public Boolean matchKeyCode(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_CHANNEL_UP: return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN: return false;
                    default: return null;
                }
            }
        },
        DISABLED("dpad_switch_channels_disabled") {
            @Override
            public Boolean matchKeyCode(int keyCode) {
                // Returns null for every key, so no key switches channels in this mode.
                return null;
            }
        };

        private final String preferenceKey;

        DpadSwitchMode(String key) {
            this.preferenceKey = key;
        }

        public String getKey() {
            return preferenceKey;
        }

        @Nullable
        public static DpadSwitchMode fromKey(String key) {
            // Linear search over the constants; returns null when nothing matches, including for
            // null input.
            for (DpadSwitchMode mode : DpadSwitchMode.values()) {
                if (mode.preferenceKey.equals(key)) {
                    return mode;
                }
            }
            return null;
        }

        @Nullable
        public Boolean matchKeyCode(int keyCode) {
            // Base fallback for the method; every constant overrides it.
            return null;
        }
    }

    public enum ClockMode {
        NO("no_clock", R.string.preference_show_clock_never),
        UI("ui", R.string.preference_show_clock_with_ui),
        ALWAYS("always", R.string.preference_show_clock_always);

        private final String key;

        /**
         * String resource id of the label shown for the mode.
         */
        private final int labelRes;

        ClockMode(String key, int labelRes) {
            this.key = key;
            this.labelRes = labelRes;
        }

        public static ClockMode fromKey(String key) {
            // Returns null for an unknown key; getClockMode substitutes NO in that case.
            for (ClockMode mode : values()) {
                if (mode.key.equals(key)) {
                    return mode;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }

        public String getLabel(Context context) {
            return context.getString(labelRes);
        }
    }
}
