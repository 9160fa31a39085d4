/*
 * Runnable that ServiceDispatcher.postDelayed queues with a delay; when the handler runs it,
 * deliverPosted passes the dispatcher's playback controller to the consumer.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.core.util.Consumer;

public final class DelayedConsumerTask implements Runnable {

    public final ServiceDispatcher dispatcher;
    public final Consumer consumer;

    public DelayedConsumerTask(ServiceDispatcher dispatcher, Consumer consumer) {
        this.dispatcher = dispatcher;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        this.dispatcher.deliverPosted(this.consumer);
    }
}
