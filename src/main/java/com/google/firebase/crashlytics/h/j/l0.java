/*
 * Maps named constants to int values and back through string arrays, one array per kind. values
 * lists 1 to n, valueOf searches an array by name, and name indexes it after j turns the value
 * into an ordinal, with l rejecting 0. The short-named public methods and those whose names begin
 * with ru$ each bind one array to these helpers. Only the icon lookup, the command lookup and E
 * work differently.
 */
package com.google.firebase.crashlytics.h.j;

import OnlineTV.iptv.R;

/**
 * The project's table of enums that the code passes as ints (not a Firebase class). A value is
 * the constant's position plus one; 0 stands for no value.
 */
public final class l0 {

    private static final String[] PAGE_KINDS = {"favorites", "all_channels", "categories", "category", "recent", "recordings"};
    private static final String[] CHANNELS_VIEW_MODES = {"LIST", "GRID", "TILE"};
    /**
     * Parallel to CHANNELS_VIEW_MODES: the icon at an ordinal belongs to the mode at the same
     * ordinal, so both arrays must keep the same order and length.
     */
    private static final int[] CHANNELS_VIEW_MODE_ICONS = {R.drawable.ic_view_list, R.drawable.ic_view_grid, R.drawable.ic_view_tile};
    private static final String[] BACKGROUND_PLAY_TYPES = {"STOP", "PIP", "AUDIO"};
    private static final String[] HARDWARE_ACCELERATIONS = {"AUTOMATIC", "DECODING", "DISABLED", "FULL"};
    private static final String[] SCREEN_ORIENTATIONS = {"LANDSCAPE", "SENSOR", "SYSTEM"};
    private static final String[] LICENSE_ERRORS = {"NOT_LICENSED", "EXPIRED", "DEVICE_LIMIT"};
    private static final String[] TVG_STATUSES = {"not_started", "requested", "done", "failed"};
    private static final String[] COMMANDS = {"PLAY", "PAUSE", "STOP", "PREVIOUS", "NEXT"};
    private static final String[] MEDIA_STATES = {"STOPPED", "ERROR", "OPENING", "PLAYING", "PAUSED", "VISUAL_PLAYING"};
    /**
     * The order fixes each message's value, e.g. START is 5 and SEEK is 18; inserting a name
     * shifts every later value.
     */
    private static final String[] MESSAGES = {"MESSAGE_1", "MESSAGE_2", "MESSAGE_3", "MESSAGE_4", "START",
            "RUN", "START_WITH_PARAMS", "RELEASE", "STOP", "MESSAGE_10", "MESSAGE_11", "REMOTE_STOP",
            "VIDEO_TRACK", "AUDIO_TRACK", "SUBTITLE_TRACK", "VIDEO_FORMAT", "MESSAGE_17", "SEEK"};
    private static final String[] TRANSCODING_TYPES = {"PERFORMANCE_WARNING"};

    private l0() {
    }

    /**
     * Uses only the count of names: three names give {1, 2, 3}.
     */
    private static int[] values(String[] names) {
        int[] values = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * A null name gives 0, while a name not in the array throws; matching is exact and
     * case-sensitive, so "pip" is not "PIP".
     */
    private static int valueOf(String[] names, String name) {
        if (name == null) {
            return 0;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No enum constant " + name);
    }

    private static String name(String[] names, int value) {
        // Value 0 throws NullPointerException through j; a value above the array length, or a
        // negative one, fails on the array index instead. For example, p(2) returns
        // "all_channels".
        return names[j(value)];
    }

    /** Ordinal of a value; 0 (no value) throws. */
    public static int j(int value) {
        // l runs first so that 0 is reported as a missing value rather than becoming ordinal -1.
        l(value);
        return value - 1;
    }

    /** Checks that a value is set. */
    public static void l(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
    }

    public static int[] ru$bellevio$android$iptv$common$data$Page$PageKind$s$values() {
        return values(PAGE_KINDS);
    }

    /**
     * Unlike the shared valueOf, a null name throws here instead of giving 0.
     */
    public static int ru$bellevio$android$iptv$common$data$Page$PageKind$s$valueOf(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        return valueOf(PAGE_KINDS, name);
    }

    public static String p(int pageKind) {
        return name(PAGE_KINDS, pageKind);
    }

    public static int[] ru$bellevio$android$iptv$common$util$Preferences$ChannelsViewMode$s$values() {
        return values(CHANNELS_VIEW_MODES);
    }

    public static int H(int viewMode) {
        // Value 3 (TILE) gives ordinal 2 and so R.drawable.ic_view_tile.
        return CHANNELS_VIEW_MODE_ICONS[j(viewMode)];
    }

    public static int F(String name) {
        // "PIP" gives 2; null gives 0.
        return valueOf(BACKGROUND_PLAY_TYPES, name);
    }

    public static String G(int backgroundPlayType) {
        return name(BACKGROUND_PLAY_TYPES, backgroundPlayType);
    }

    public static String I(int hardwareAcceleration) {
        return name(HARDWARE_ACCELERATIONS, hardwareAcceleration);
    }

    public static int J(String name) {
        return valueOf(HARDWARE_ACCELERATIONS, name);
    }

    public static int K(String name) {
        return valueOf(SCREEN_ORIENTATIONS, name);
    }

    public static String L(int orientation) {
        return name(SCREEN_ORIENTATIONS, orientation);
    }

    public static int M(String name) {
        return valueOf(LICENSE_ERRORS, name);
    }

    public static String q(int tvgStatus) {
        return name(TVG_STATUSES, tvgStatus);
    }

    /** Intent action of a playback command. */
    public static String r(int command) {
        return name(COMMANDS, command);
    }

    /** Command of an intent action; an action that is no command gives 0. */
    public static int ru$bellevio$android$iptv$common$player$PlaybackService$Command$s$valueOf(String action) {
        // A null or unknown action matches no entry and falls through to 0 rather than throwing;
        // "NEXT" gives 5.
        for (int i = 0; i < COMMANDS.length; i++) {
            if (COMMANDS[i].equals(action)) {
                return i + 1;
            }
        }
        return 0;
    }

    public static String s(int mediaState) {
        return name(MEDIA_STATES, mediaState);
    }

    public static int[] ru$bellevio$android$iptv$common$player$playback$Messages$s$values() {
        return values(MESSAGES);
    }

    /** Whether pending messages of this kind are dropped by cancelAll. */
    public static boolean E(int message) {
        // Any set value gives true and only 0 gives false, so every message kind counts as
        // dropped.
        return message != 0;
    }

    public static int[] ru$bellevio$android$iptv$common$player$dialog$TranscodingDialogFragment$Type$s$values() {
        return values(TRANSCODING_TYPES);
    }
}
