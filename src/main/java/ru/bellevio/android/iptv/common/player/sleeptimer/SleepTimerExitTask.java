package ru.bellevio.android.iptv.common.player.sleeptimer;

/** Stops the sleep timer and terminates the process when the timer fires. */
public final class SleepTimerExitTask implements Runnable {

    /**
     * Run on the scheduler thread once the sleep timer's delay has elapsed.
     */
    public final SleepTimer timer;

    public SleepTimerExitTask(SleepTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // Stopping first notifies listeners and cancels pending ticks before the process ends.
        timer.stop();
        System.exit(0);
    }
}
