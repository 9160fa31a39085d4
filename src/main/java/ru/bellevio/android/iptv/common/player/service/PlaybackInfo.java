/*
 * Read-only view of the player's playing flag, duration and position.
 */
package ru.bellevio.android.iptv.common.player.service;

public interface PlaybackInfo {

    boolean isPlaying();

    long getDuration();

    long getPosition();
}
