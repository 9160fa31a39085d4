/*
 * Keeps one CurrentProgram per Channel and hands the full set to a HandlerTvgScheduler whenever
 * the set changes or EPG data is updated. start registers with UpdateNotifier and reschedules with
 * every loader reset, getLoader creates entries lazily and reschedules, and stop unregisters and
 * cancels. Every instance's scheduler uses one background HandlerThread, started when the class
 * loads.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.epg.Channel;
import epg.cache.UpdateNotifier;

public class TvgLoader {
    public interface Listener {}

    public final static NoOpListener NO_OP_LISTENER = new NoOpListener();

    public static class NoOpListener implements Listener {
        private NoOpListener() {}
    }

    private final TvgScheduler listener;
    private final ConcurrentHashMap<Channel, CurrentProgram> loaders = new ConcurrentHashMap<>();
    private final UpdateNotifier.UpdateListener callback = new UpdateListener(this);
    private final AtomicBoolean observing = new AtomicBoolean();

    /**
     * Started in the static block and shared by every instance created through create.
     */
    final static HandlerThread thread = new HandlerThread("TvgThread", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        thread.start();
    }

    private TvgLoader(TvgScheduler listener) {
        super();
        this.listener = listener;
    }

    public static TvgLoader create(Context context, Runnable uiThreadCallback, boolean schedulePrograms) {
        // The handler is bound to the shared background looper, and its messages go through
        // RunnableCallback.
        Handler uiThreadHandler = new Handler(thread.getLooper(), RunnableCallback.INSTANCE);
        return new TvgLoader(new HandlerTvgScheduler(context, uiThreadHandler, NO_OP_LISTENER, uiThreadCallback, schedulePrograms));
    }

    /**
     * Pending work is cancelled first, loaders are reset only when forced, and scheduling happens
     * only while started, so getLoader before start just records the channel.
     */
    private synchronized void notifyListeners(boolean force) {
        synchronized (this) {
            listener.cancel();
        }

        if (force) {
            for (CurrentProgram l : loaders.values()) {
                l.reset();
            }
        }

        if (observing.get()) {
            listener.schedule(loaders.values());
        }
    }

    public CurrentProgram getLoader(Channel channel) {
        CurrentProgram loader = loaders.get(channel);
        if (loader == null) {
            loader = new CurrentProgram(channel);
            loaders.put(channel, loader);

            // A new channel reschedules without resetting the existing loaders.
            notifyListeners(false);
        }

        return loader;
    }

    public void refresh() {
        notifyListeners(true);
    }

    public void start() {
        // observing is set before notifyListeners so that its schedule step runs.
        observing.set(true);
        UpdateNotifier.addListener(callback);
        notifyListeners(true);
    }

    public void stop() {
        observing.set(false);
        UpdateNotifier.removeListener(callback);
        synchronized (this) {
            listener.cancel();
        }
    }
}
