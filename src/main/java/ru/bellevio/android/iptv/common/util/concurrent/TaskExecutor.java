/*
 * Runs suppliers in submission order on one shared background thread and hands each result to an
 * ObservableValue on the main thread. submit records the current generation, and cancelAll raises
 * it. A task from an older generation is skipped if it has not started yet, and its result is
 * dropped if it finishes later. A supplier that throws is only logged, and its ObservableValue is
 * never set.
 */
package ru.bellevio.android.iptv.common.util.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Supplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * Runs suppliers one after another on a background thread; their values arrive on the main
 * thread.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    /**
     * A single thread, so tasks never overlap and run in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancelAll: tasks submitted before do not deliver.
     */
    private volatile int generation;

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public ObservableValue submit(Supplier supplier) {
        ObservableValue result = new ObservableValue();
        // Snapshot taken at submit time and compared twice: once before running and once on the
        // main thread before delivering.
        int submitted = generation;
        executor.execute(() -> {
            if (submitted != generation) {
                return;
            }
            try {
                Object value = supplier.get();
                mainHandler.post(() -> {
                    // Checked again here because cancelAll may run while the supplier is working
                    // or while this post is still queued.
                    if (submitted == generation) {
                        result.set(value);
                    }
                });
            } catch (Exception e) {
                Log.e(TaskExecutor.class.getSimpleName(), "Task failed", e);
            }
        });
        return result;
    }

    /**
     * Already set, with no thread hop: subscribers run at once on the caller's thread.
     */
    public ObservableValue completed(Object value) {
        return new ObservableValue(value);
    }

    public void cancelAll() {
        // For example, generation 3 becomes 4, so every task submitted with 3 stops delivering.
        // The field is volatile so the background thread sees the new value.
        generation++;
    }
}
