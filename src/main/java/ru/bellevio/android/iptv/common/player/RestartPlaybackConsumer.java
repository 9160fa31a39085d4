/*
 * Given a PlaybackController, restarts its playback only while no cast session is connected and
 * the controller reports that it is playing. The argument is cast, so it must be a
 * PlaybackController.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;

public final class RestartPlaybackConsumer implements Consumer {
    public final PlaybackService.ActivityReceiver receiver;

    public RestartPlaybackConsumer(PlaybackService.ActivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void accept(Object o) {
        PlaybackService.ActivityReceiver receiver = this.receiver;

        PlaybackController controller = (PlaybackController)o;
        // The cast check uses the receiver's service as its context, and a connected session
        // suppresses the restart entirely.
        if (!ChromecastService.getInstance(receiver.service).isConnected() &&
            controller.isPlaying()) {
            controller.restartPlayback();
        }
    }
}
