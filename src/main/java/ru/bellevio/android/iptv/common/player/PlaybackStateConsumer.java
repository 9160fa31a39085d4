/*
 * Consumer that reacts to whether casting started, continuing with the captured runnable or
 * reporting failure.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import java.util.Objects;

import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public final class PlaybackStateConsumer implements Consumer {
    public final PlaybackService.CastPlaybackRunnable listener;

    public PlaybackStateConsumer(PlaybackService.CastPlaybackRunnable listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackService.CastPlaybackRunnable listener = this.listener;
        boolean startedCasting = (Boolean) obj;
        Objects.requireNonNull(listener);
        // True runs the captured listener and returns at once, so no events are sent.
        if (startedCasting) {
            listener.run();
            return;
        }
        // On false, Error is dispatched before Stopped, so receivers see the failure first and
        // then the player as stopped.
        listener.service.eventDispatcher.onPlayerEvent(PlayerEvent.Error);
        listener.service.eventDispatcher.onPlayerEvent(PlayerEvent.Stopped);
    }
}
