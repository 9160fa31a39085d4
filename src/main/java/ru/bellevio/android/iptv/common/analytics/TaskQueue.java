/*
 * Wraps messages and events as Runnable tasks and appends them to one LinkedBlockingQueue owned by
 * a lazily created singleton. Each add happens while holding a lock on a private object.
 */
package ru.bellevio.android.iptv.common.analytics;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue {

    private static TaskQueue instance;
    /**
     * Created without a capacity, so it is unbounded and add does not fail for lack of space.
     */
    private final LinkedBlockingQueue tasks = new LinkedBlockingQueue<>();

    private Object lock = new Object();

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        if (instance == null)
            instance = new TaskQueue();
        return instance;
    }

    public void queueMessage(String message) {
        Runnable task = new Runnable() {
            @Override
            public void run() {

            }
        };
        // Both queue methods add under this same lock, so each add is serialized with the other.
        synchronized (lock) {
            tasks.add(task);
        }
    }

    public void queueEvent(String category, String message, String details, int duration) {
        Runnable task;
        task = new Runnable() {
            @Override
            public void run() {

            }
        };
        synchronized (lock) {
            tasks.add(task);
        }
    }
}
