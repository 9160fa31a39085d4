/*
 * Handler callback that runs the Runnable stored in each message's obj field and reports the
 * message as handled; a non-Runnable obj throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.service;

import android.os.Handler;
import android.os.Message;

public final class RunnableCallback implements Handler.Callback {

    /**
     * Singleton instance.
     */
    public static final RunnableCallback instance = new RunnableCallback();

    private RunnableCallback() {}

    @Override
    public boolean handleMessage(Message message) {
        ((Runnable) message.obj).run();
        return true;
    }
}
