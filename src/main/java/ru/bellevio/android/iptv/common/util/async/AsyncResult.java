package ru.bellevio.android.iptv.common.util.async;

import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * The result of a task run in the background.
 */
public class AsyncResult extends ObservableValue {

    public AsyncResult() {
    }

    public AsyncResult(Object value) {
        super(value);
    }
}
