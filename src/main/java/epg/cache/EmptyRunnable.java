/*
 * A shared no-op Runnable; TvgDatabaseHelper compares against this one instance by identity to
 * stop its worker thread.
 */
package epg.cache;

/**
 * Empty runnable.
 */
public final class EmptyRunnable implements Runnable {

    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    private EmptyRunnable(){}

    @Override
    public final void run() {
    }
}
