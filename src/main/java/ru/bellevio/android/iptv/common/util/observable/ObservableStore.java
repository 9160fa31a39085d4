package ru.bellevio.android.iptv.common.util.observable;

import android.os.Handler;

import ru.bellevio.android.iptv.common.util.future.ValueFuture;

/**
 * Runs tasks on the thread of a handler and makes the values they give.
 */
public class ObservableStore {

    private final Handler handler;

    private ObservableStore(Handler handler) {
        this.handler = handler;
    }

    public static ObservableStore create(Handler handler) {
        return new ObservableStore(handler);
    }

    public void execute(Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the supplier on the handler's thread; the future gets its result.
     */
    public ValueFuture async(androidx.core.util.Supplier supplier) {
        ValueFuture future = new ValueFuture();
        handler.post(() -> future.set(supplier.get()));
        return future;
    }

    public ValueFuture completedFuture(Object value) {
        return new ValueFuture(value);
    }

    /**
     * Drops the tasks not run yet.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
