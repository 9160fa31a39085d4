/*
 * Forwards every Handler message to DelayedMessenger.handleMessage and reports it as handled, so
 * the Handler's own handleMessage never runs.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Handler;
import android.os.Message;

public final class StatusMessageCallback implements Handler.Callback {
    public final DelayedMessenger messenger;

    public StatusMessageCallback(DelayedMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.messenger.handleMessage(message);
        return true;
    }
}
