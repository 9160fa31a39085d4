package ru.bellevio.android.iptv.common.util.reactive;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * A stream of values that keeps the latest one: a new subscriber gets it first, then every later
 * value. Subscribers run on the worker's thread.
 */
public class Stream {

    private final LooperScheduler scheduler;
    private final SchedulerWorker worker;
    private final List<Consumer> subscribers = new ArrayList<>();
    private boolean hasValue;
    private Object value;

    public Stream(LooperScheduler scheduler, SchedulerWorker worker) {
        this.scheduler = scheduler;
        this.worker = worker;
    }

    public void emit(Object value) {
        List<Consumer> current;
        synchronized (this) {
            this.value = value;
            hasValue = true;
            current = new ArrayList<>(subscribers);
        }
        for (Consumer consumer : current) {
            worker.execute(() -> consumer.accept(value));
        }
    }

    public void subscribe(Consumer consumer) {
        Object latest;
        synchronized (this) {
            subscribers.add(consumer);
            if (!hasValue) {
                return;
            }
            latest = value;
        }
        worker.execute(() -> consumer.accept(latest));
    }

    /**
     * Runs the action on the worker's thread.
     */
    public void post(Runnable action) {
        worker.execute(action);
    }

    public Stream map(Function function) {
        Stream result = new Stream(scheduler, worker);
        subscribe(value -> result.emit(function.apply(value)));
        return result;
    }

    /**
     * Hands each value to the consumer, then passes it on.
     */
    public Stream peek(Consumer consumer) {
        Stream result = new Stream(scheduler, worker);
        subscribe(value -> {
            consumer.accept(value);
            result.emit(value);
        });
        return result;
    }

    /**
     * The results of the function; a result that arrives later (an ObservableValue) is passed on
     * when it arrives.
     */
    public Stream transform(Function function) {
        Stream result = new Stream(scheduler, worker);
        subscribe(value -> {
            Object output = function.apply(value);
            if (output instanceof ObservableValue) {
                ((ObservableValue) output).subscribe((Consumer) result::emit);
            } else {
                result.emit(output);
            }
        });
        return result;
    }
}
