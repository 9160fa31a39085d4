/*
 * A single process-wide countdown that runs an exit task on a background scheduler. While the
 * countdown runs, it ticks the registered listeners once a second through a Handler bound to the
 * Looper of the thread that first loads the class. start cancels any earlier countdown, schedules
 * the task for the given number of minutes and sends the first tick. Each tick notifies the
 * listeners and re-posts itself only while the scheduled delay is still positive. stop cancels the
 * task, removes any pending ticks and notifies the listeners one last time.
 */
package ru.bellevio.android.iptv.common.player.sleeptimer;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SleepTimer {

    public static SleepTimer sharedInstance = new SleepTimer();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Null when no countdown is set; its remaining delay is the only record of the time left.
     */
    private ScheduledFuture<?> timerFuture;
    private final Runnable timeoutTask = new SleepTimerExitTask(this);
    private final List<Runnable> listeners = new ArrayList<>();
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Tick once a second while the timer is running.
            if (SleepTimer.this.notifyListenersIfActive()) {
                // Re-posting only while active makes the ticks end by themselves once the delay
                // reaches zero.
                SleepTimer.this.handler.sendEmptyMessageDelayed(0, 1000L);
            }
            return true;
        }
    });

    private SleepTimer() {}

    private boolean notifyListenersIfActive() {
        ScheduledFuture<?> future = this.timerFuture;
        boolean active = false;
        if (future != null && future.getDelay(TimeUnit.MILLISECONDS) > 0L) {
            // Iterating over a copy lets listeners add or remove themselves inside run without a
            // ConcurrentModificationException.
            Iterator<Runnable> iterator = new ArrayList<>(this.listeners).iterator();

            while (iterator.hasNext()) {
                Runnable listener = iterator.next();
                listener.run();
            }

            active = true;
        }

        return active;
    }

    public long getRemainingSeconds() {
        ScheduledFuture<?> future = this.timerFuture;
        // TimeUnit conversion truncates to whole seconds, so under one second left reads as 0, the
        // same value as no timer.
        return future != null ? future.getDelay(TimeUnit.SECONDS) : 0L;
    }

    public void stop() {
        ScheduledFuture<?> future = this.timerFuture;
        if (future != null) {
            // cancel(true) may interrupt the exit task if it has already started.
            future.cancel(true);
        }

        this.timerFuture = null;
        // Removes a queued tick so a stopped timer does not keep notifying.
        this.handler.removeMessages(0);
        Iterator<Runnable> iterator = new ArrayList<>(this.listeners).iterator();

        while (iterator.hasNext()) {
            Runnable listener = iterator.next();
            listener.run();
        }
    }

    public void start(long minutes) {
        this.stop();
        // A value of 0 minutes makes the exit task run as soon as the scheduler thread can.
        this.timerFuture = scheduler.schedule(this.timeoutTask, minutes, TimeUnit.MINUTES);
        // Sends the first tick right away; later ticks are posted from handleMessage.
        this.handler.sendEmptyMessage(0);
    }

    public void addListener(Runnable listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        // Removes only the first equal entry, so a listener added twice must be removed twice.
        this.listeners.remove(listener);
    }
}
