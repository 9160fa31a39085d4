/*
 * Shared consumer that flips a PlaybackController between two states based on isPaused.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlayPauseToggleConsumer implements Consumer {
    public static final PlayPauseToggleConsumer INSTANCE = new PlayPauseToggleConsumer();

    private PlayPauseToggleConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        PlaybackController playbackController = (PlaybackController) obj;
        // A paused controller gets stopPlayback; one that is not paused gets restartPlayback.
        if (playbackController.isPaused()) {
            playbackController.stopPlayback();
        } else {
            playbackController.restartPlayback();
        }
    }
}
