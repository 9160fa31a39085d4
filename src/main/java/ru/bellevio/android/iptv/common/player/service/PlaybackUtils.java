/*
 * Treats a zero or negative duration as having no duration.
 */
package ru.bellevio.android.iptv.common.player.service;

public final class PlaybackUtils {

    public static boolean hasNoDuration(PlaybackInfo playback) {
        return playback.getDuration() <= 0;
    }
}
