package ru.bellevio.android.iptv.common.util.observable;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that arrives once, maybe later and on another thread. Subscribers run on the thread that
 * sets it (at once when it is already set); derived values follow the same rule.
 */
public class ObservableValue {

    private final List<Consumer> subscribers = new ArrayList<>();
    private boolean done;
    private Object value;

    public ObservableValue() {
    }

    /**
     * An already set value.
     */
    public ObservableValue(Object value) {
        this.done = true;
        this.value = value;
    }

    /**
     * Sets the value and hands it to the subscribers. Only the first call counts.
     */
    public void set(Object value) {
        List<Consumer> pending;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            this.value = value;
            pending = new ArrayList<>(subscribers);
            subscribers.clear();
        }
        for (Consumer consumer : pending) {
            consumer.accept(value);
        }
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * The value, or null while it is not set.
     */
    public synchronized Object getNow() {
        return value;
    }

    public void subscribe(Consumer consumer) {
        Object current;
        synchronized (this) {
            if (!done) {
                subscribers.add(consumer);
                return;
            }
            current = value;
        }
        consumer.accept(current);
    }

    /**
     * The result of the function applied to the value.
     */
    public ObservableValue subscribe(Function function) {
        return map(function);
    }

    /**
     * The value if it passes the predicate; else a value that never arrives.
     */
    public ObservableValue filter(Predicate predicate) {
        ObservableValue result = new ObservableValue();
        subscribe((Consumer) value -> {
            if (predicate.test(value)) {
                result.set(value);
            }
        });
        return result;
    }

    public ObservableValue map(Function function) {
        ObservableValue result = new ObservableValue();
        subscribe((Consumer) value -> result.set(function.apply(value)));
        return result;
    }

    /**
     * Hands the value to the consumer, then passes it on.
     */
    public ObservableValue map(Consumer consumer) {
        ObservableValue result = new ObservableValue();
        subscribe((Consumer) value -> {
            consumer.accept(value);
            result.set(value);
        });
        return result;
    }

    /**
     * The value of the ObservableValue the function gives for this value.
     */
    public ObservableValue flatMap(Function function) {
        ObservableValue result = new ObservableValue();
        subscribe((Consumer) value -> ((ObservableValue) function.apply(value)).subscribe((Consumer) result::set));
        return result;
    }
}
