/*
 * A Handler callback that claims no message: returning false makes the Handler go on to its own
 * handleMessage for every message.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.os.Handler;
import android.os.Message;

public final class EmptyMessageHandler implements Handler.Callback {
    public static final EmptyMessageHandler INSTANCE = new EmptyMessageHandler();

    private EmptyMessageHandler() {
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}
