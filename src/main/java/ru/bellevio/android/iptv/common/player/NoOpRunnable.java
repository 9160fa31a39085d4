/*
 * Shared do-nothing runnable for calls that require a callback but need no follow-up action.
 */
package ru.bellevio.android.iptv.common.player;

public final class NoOpRunnable implements Runnable {

    public static final NoOpRunnable INSTANCE;

    static {
        INSTANCE = new NoOpRunnable();
    }

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
