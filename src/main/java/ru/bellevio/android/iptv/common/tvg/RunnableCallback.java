/*
 * Singleton Handler callback that runs the Runnable carried in each message's obj field; any other
 * obj type throws ClassCastException, and every message is reported handled.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public final class RunnableCallback implements Handler.Callback {
    public static final RunnableCallback INSTANCE = new RunnableCallback();

    private RunnableCallback() {
    }

    @Override
    public final boolean handleMessage(Message message) {
        HandlerThread handlerThread = TvgLoader.thread;
        ((Runnable) message.obj).run();
        return true;
    }
}
