/*
 * Runnable that ServiceDispatcher.post queues when it is called off the handler's looper; running
 * it makes deliverNow hand the dispatcher's controller to the consumer.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.core.util.Consumer;

public final class ConsumerTask implements Runnable {

    public final ServiceDispatcher dispatcher;
    public final Consumer consumer;

    public ConsumerTask(ServiceDispatcher dispatcher, Consumer consumer) {
        this.dispatcher = dispatcher;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        this.dispatcher.deliverNow(this.consumer);
    }
}
