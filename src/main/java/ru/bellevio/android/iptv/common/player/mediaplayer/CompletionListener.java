/*
 * Passes each MediaPlayer completion event, with the player that finished, to the owning engine's
 * onPlaybackCompleted.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerEngine owner;

    public CompletionListener(MediaPlayerEngine engine) {
        this.owner = engine;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.onPlaybackCompleted(mediaPlayer);
    }

}
