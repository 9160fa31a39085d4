package ru.bellevio.android.iptv.common.util.reactive;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the thread of a looper: at once when called there, else posted.
 */
public class SchedulerWorker {

    private final Handler handler;

    public SchedulerWorker(Looper looper) {
        handler = new Handler(looper);
    }

    public void execute(Runnable task) {
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
