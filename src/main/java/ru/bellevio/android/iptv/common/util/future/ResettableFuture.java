package ru.bellevio.android.iptv.common.util.future;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value that can be set, waited for, and made pending again. The constructor's value counts as
 * already set.
 */
public class ResettableFuture {
    private Object value;
    private boolean done;

    public ResettableFuture(Object value) {
        this.value = value;
        this.done = true;
    }

    public synchronized void set(Object value) {
        this.value = value;
        this.done = true;
        notifyAll();
    }

    /** The value, or null while pending. */
    public synchronized Object getNow() {
        return done ? value : null;
    }

    /** Makes the value pending until the next set. */
    public synchronized void reset() {
        value = null;
        done = false;
    }

    /** Waits at most the timeout for a value; a timeout throws TimeoutException. */
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new TimeoutException();
            wait(left);
        }
        return value;
    }
}
