package ru.bellevio.android.iptv.common.util.future;

import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * A value that is set by whoever computes it.
 */
public class ValueFuture extends ObservableValue {

    public ValueFuture() {
    }

    public ValueFuture(Object value) {
        super(value);
    }
}
