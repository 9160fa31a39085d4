package ru.bellevio.android.iptv.common.util.reactive;

import android.os.Looper;

/**
 * Delivers stream values on the thread of a looper.
 */
public class LooperScheduler {

    private final Looper looper;

    private LooperScheduler(Looper looper) {
        this.looper = looper;
    }

    public static LooperScheduler forLooper(Looper looper) {
        return new LooperScheduler(looper);
    }

    public SchedulerWorker getWorker() {
        return new SchedulerWorker(looper);
    }

    /**
     * The values of the stream, delivered on this looper.
     */
    public Stream wrap(Stream stream) {
        Stream result = new Stream(this, getWorker());
        stream.subscribe(result::emit);
        return result;
    }
}
