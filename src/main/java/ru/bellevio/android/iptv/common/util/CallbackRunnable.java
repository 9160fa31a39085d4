/*
 * Binds an AsyncRunner.ResultCallback to a fixed argument as a Runnable, so running it calls
 * onResult with that argument on whichever thread runs it.
 */
package ru.bellevio.android.iptv.common.util;

final public class CallbackRunnable implements Runnable {

    public final AsyncRunner.ResultCallback callback;

    public final Object argument;

    public CallbackRunnable(AsyncRunner.ResultCallback callback,
                            Object argument) {
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final void run() {
        callback.onResult(argument);
    }
}
