/*
 * Callback given to the service's withHost by RestoreVideoConsumer; it tells the playback session
 * it is ready once a host is delivered.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlaybackReadyConsumer implements Consumer {

    public final PlaybackService.ActivityReceiver outer;

    public PlaybackReadyConsumer(final PlaybackService.ActivityReceiver activityReceiver) {
        this.outer = activityReceiver;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackService.ActivityReceiver receiver = this.outer;
        PlayerHost host = (PlayerHost) obj;
        // The session is reached through the receiver's service, not through the delivered host.
        receiver.outer.playbackSession.onReady();
    }
}
