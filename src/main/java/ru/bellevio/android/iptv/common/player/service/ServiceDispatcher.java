package ru.bellevio.android.iptv.common.player.service;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.google.firebase.crashlytics.h.j.l0;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Hands the playback controller to consumers on the looper of its handler.
 */
public class ServiceDispatcher implements ServiceHost {

    private final PlaybackController service;

    private final Handler handler;

    /**
     * Initialize {@link ServiceDispatcher} object.
     *
     * @param service controller passed to the consumers
     * @param looper  looper on which the consumers are run
     */
    public ServiceDispatcher(PlaybackController service, Looper looper) {
        this.service = service;
        // Create asynchronous operation handler
        this.handler = new Handler(looper, RunnableCallback.instance);
    }

    /**
     * Uses the same l0.j mapping as post and postDelayed, so it removes tasks queued by either for
     * that type.
     */
    public void cancelMessages(int message) {
        handler.removeMessages(l0.j(message));
    }

    /**
     * Cancels the pending messages of every message type accepted by {@code l0.E}.
     */
    public void cancelAll() {
        for (int message : l0.ru$bellevio$android$iptv$common$player$playback$Messages$s$values()) {
            if (l0.E(message)) {
                handler.removeMessages(l0.j(message));
            }
        }
    }

    /**
     * deliverNow and deliverPosted hand over the same controller. They differ only in which task
     * class calls them.
     */
    public void deliverNow(Consumer service) {
        service.accept(this.service);
    }

    public void deliverPosted(Consumer service) {
        service.accept(this.service);
    }

    /**
     * At most one task per type stays pending, because queuing a type drops the previous one,
     * including one from postDelayed. On the handler's own looper the consumer runs before this
     * method returns instead of being queued.
     */
    public void post(int what, Consumer consumer) {
        int messageId = l0.j(what);
        handler.removeMessages(messageId);
        if (Looper.myLooper() == handler.getLooper()) {
            consumer.accept(service);
        } else {
            handler.sendMessage(handler.obtainMessage(messageId, new ConsumerTask(this, consumer)));
        }
    }

    /**
     * Always queued, even on the handler's looper, and replaces any pending task of the same type.
     * delay is in milliseconds, as for Handler.sendMessageDelayed.
     */
    public void postDelayed(int what, Consumer consumer, long delay) {
        int messageId = l0.j(what);
        handler.removeMessages(messageId);
        handler.sendMessageDelayed(handler.obtainMessage(messageId,
                new DelayedConsumerTask(this, consumer)), delay);
    }
}
