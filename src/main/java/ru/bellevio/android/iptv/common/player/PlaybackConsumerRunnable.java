/*
 * Holds back PlaybackService.withActivity with the given consumer until run, so the call can be
 * posted to a handler or executor instead of being made in place.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlaybackConsumerRunnable implements Runnable {
    public final PlaybackService service;
    public final Consumer consumer;

    public PlaybackConsumerRunnable(PlaybackService service, Consumer consumer) {
        this.service = service;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        this.service.withActivity(this.consumer);
    }
}
