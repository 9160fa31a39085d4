/*
 * Runs work on one background thread and hands results or follow-up actions back to the main
 * thread through a Handler on the main looper. Every executor-based method shares a single-thread
 * executor, so submitted tasks run one at a time in submission order. runNowThenPost instead runs
 * on the caller's thread and only posts its follow-up. shutdown stops the executor from accepting
 * further tasks.
 */
package ru.bellevio.android.iptv.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRunner {

    public interface ResultCallback {
        void onResult(Object result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncRunner() {
        // This is queued first, so the worker thread has a Looper prepared before any later task
        // runs on it.
        executor.execute(Looper::prepare);
    }

    public void runInBackground(Runnable runnable, Runnable onPostDone) {
        executor.execute(new BoundRunnable(this, runnable, onPostDone) );
    }

    public void callAndDeliver(Callable callable, ResultCallback onResult) {
        // If the callable throws, the exception is logged and the callback is never posted.
        executor.execute(() -> {
            try {
                final Object result = callable.call();
                mainHandler.post(new CallbackRunnable(onResult, result));
            } catch (Exception e) {
                Log.e(AsyncRunner.class.getSimpleName(), "Error async runner", e);
            }
        });
    }

    /**
     * The follow-up is posted only if the runnable returns normally; an exception skips it and is
     * logged.
     */
    public void runNowThenPost(Runnable runnable, Runnable onPostDone) {
        try {
            // Run synchronously on the current thread
            runnable.run();

            // Then call onPostDone on the main thread
            mainHandler.post(new DelegatingRunnable(onPostDone));
        } catch (Exception e) {
            Log.e(AsyncRunner.class.getSimpleName(), "Error async runner", e);
        }
    }

    public void execute(Runnable runnable) {
        executor.execute(new SafeRunnable(runnable));
    }

    public void shutdown() {
        executor.shutdown();
    }
}
