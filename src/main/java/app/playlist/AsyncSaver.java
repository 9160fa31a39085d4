/*
 * Moves items and batches from the producing thread to a Downstream on a worker thread through a
 * bounded deque. onItem and onBatch enqueue, blocking while the deque is full, and run dispatches
 * entries in order until it takes the stop marker; onStart is forwarded on the caller's thread.
 * finish enqueues the marker and joins, while cancel discards pending entries first. A worker
 * failure is kept in error, cancels the owner's loader, and is raised later by rethrowError.
 */
package app.playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import ru.bellevio.android.iptv.common.loader.LoaderAdapter;

public class AsyncSaver implements BatchingSaver.Downstream, Runnable {
    private final BlockingDeque queue;
    private final BatchingSaver.Downstream downstream;
    private final Thread thread = new Thread(this, "DatabaseSaverThread");
    private final LoadOwner owner;
    private Exception error;

    /**
     * Matched by identity in run, so an empty batch list is still dispatched rather than treated
     * as the stop signal.
     */
    private final static List stopSentinel = new ArrayList();

    public interface LoadOwner {
    }

    public AsyncSaver(BatchingSaver.Downstream downstream, int queueSize, LoadOwner owner) {
        this.downstream = downstream;
        this.owner = owner;
        queue = new LinkedBlockingDeque(queueSize);
        // Started last, once queue and downstream are assigned, because run reads them
        // immediately.
        thread.start();
    }

    @Override
    public void onItem(PlaylistInfo item) {
        // put blocks while the queue is full, so the item is always queued.
        try {
            queue.put(item);
        } catch (InterruptedException e) {
            throw lombok.Lombok.sneakyThrow(e);
        }
    }

    @Override
    public void onStart() {
        downstream.onStart();
    }

    @Override
    public void onBatch(List batch) {
        try {
            queue.put(batch);
        } catch (InterruptedException e) {
            throw lombok.Lombok.sneakyThrow(e);
        }
    }

    public int queueSize() {
        return queue.size();
    }

    /**
     * offer does not block, and cancel returns without waiting for the worker to stop.
     */
    public void cancel() {
        queue.clear();
        queue.offer(stopSentinel);
    }

    public void finish() {
        try {
            queue.put(stopSentinel);
            thread.join();
        } catch (Throwable e) {
            throw lombok.Lombok.sneakyThrow(e);
        }
    }

    /**
     * After finish has joined the worker, any failure it stored is visible here.
     */
    public void rethrowError() {
        try {
            if (error != null)
                throw lombok.Lombok.sneakyThrow(error);
        } catch (Throwable throwable) {
            throw lombok.Lombok.sneakyThrow(throwable);
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                Object next = queue.take();

                if (next != stopSentinel) {
                    if (next instanceof PlaylistInfo)
                        downstream.onItem((PlaylistInfo)next);
                    else
                        downstream.onBatch((List)next);

                } else {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            error = e;
            ((LoaderAdapter)owner).loader.cancelLoad();
        } catch (Exception e) {
            error = e;
            ((LoaderAdapter)owner).loader.cancelLoad();
        }
    }
}
