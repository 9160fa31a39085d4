/*
 * Runs TvgScheduler.refreshChannels on a Handler's thread and reschedules itself until no further
 * update is due. The running flag guards schedule, cancel and run; after each refresh onUpdated is
 * called, then the next run is posted for the returned time.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public class HandlerTvgScheduler extends TvgScheduler implements Runnable {

    private final Handler handler;
    private final TvgLoader.Listener callback;
    private final Runnable onUpdated;
    private final AtomicBoolean running = new AtomicBoolean();

    private Collection<CurrentProgram> pendingChannels;

    HandlerTvgScheduler(@NonNull Context context, @NonNull Handler handler,
                        @NonNull TvgLoader.Listener callback, @NonNull Runnable onUpdated, boolean useDatabase) {
        super(context, useDatabase);
        this.handler = handler;
        this.callback = callback;
        this.onUpdated = onUpdated;
    }

    @Override
    public void schedule(@NonNull Collection<CurrentProgram> channels) {
        // Only a call made while idle takes effect; while a refresh cycle is running, a new
        // channel collection is ignored until cancel is called or the cycle stops.
        if (running.compareAndSet(false, true)) {
            pendingChannels = channels;
            handler.postDelayed(this, 10);
        }
    }

    @Override
    public void cancel() {
        if (running.compareAndSet(true, false)) {
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (running.get()) {
            handler.removeCallbacks(this);
            long update = super.refreshChannels(pendingChannels.toArray(new CurrentProgram[0]), callback);

            onUpdated.run();

            if (update == Long.MAX_VALUE) {
                running.set(false);
            } else {
                // Schedule the next refresh while still running
                if (running.get()) {
                    // Waits until the returned next update time, e.g. 5000 ms when it lies five
                    // seconds ahead; a time already past is retried after one second.
                    long timeout = update - System.currentTimeMillis();
                    if (timeout <= 0)
                        timeout = 1000L;
                    handler.postDelayed(this, timeout);
                }
            }
        }
    }
}
