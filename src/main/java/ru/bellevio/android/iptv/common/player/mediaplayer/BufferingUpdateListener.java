/*
 * Stateless buffering listener that ignores every progress update; the private constructor leaves
 * the static instance as the only one.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.media.MediaPlayer;

public final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    public static final BufferingUpdateListener instance = new BufferingUpdateListener();
    private BufferingUpdateListener() {}

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
