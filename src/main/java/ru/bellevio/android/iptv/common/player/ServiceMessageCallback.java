/*
 * A Handler callback that passes each message to the service's initPlayer and returns true, which
 * marks the message as handled.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Handler;
import android.os.Message;

public final class ServiceMessageCallback implements Handler.Callback {
    public final PlaybackService service;

    public ServiceMessageCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public final boolean handleMessage(Message m) {
        PlaybackService service = this.service;

        service.initPlayer(m);
        return true;
    }
}
