/*
 * Routes every message of the notification manager's Handler into
 * PlaybackNotificationManager.handleMessage and always reports it as handled, so the Handler's own
 * handleMessage is never reached.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Handler;
import android.os.Message;

public final class NotificationMessageCallback implements Handler.Callback {
    public final PlaybackNotificationManager manager;

    public NotificationMessageCallback(PlaybackNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.manager.handleMessage(message);
        return true;
    }
}
