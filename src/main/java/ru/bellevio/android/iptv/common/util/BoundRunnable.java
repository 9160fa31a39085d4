/*
 * Runnable wrapper that, each time it runs, hands its stored success and error callbacks to the
 * owner's runNowThenPost, so that pair can travel as one Runnable.
 */
package ru.bellevio.android.iptv.common.util;

public final class BoundRunnable implements Runnable {
    public final AsyncRunner owner;
    public final Runnable onSuccess;
    public final Runnable onError;

    public BoundRunnable(AsyncRunner owner, Runnable onSuccess, Runnable onError) {
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void run() {
        owner.runNowThenPost(onSuccess, onError);
    }
}
