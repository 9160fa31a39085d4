/*
 * Given a PlaybackController, stops its playback when all of the listed conditions hold; the
 * receiver and host activity are captured at construction. The video-track and stopped checks read
 * the service's own player, while the stop goes to the controller passed in, which need not be the
 * same object.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class StopPlaybackConsumer implements Consumer {
    public final PlaybackService.ActivityReceiver receiver;
    public final PlayerHost activity;

    public StopPlaybackConsumer(PlaybackService.ActivityReceiver receiver,
        PlayerHost activity) {
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {
        PlaybackService.ActivityReceiver receiver = this.receiver;
        PlayerHost activity = this.activity;

        PlaybackController controller = (PlaybackController)o;
        // Requires no cast session, background play type 1, no picture-in-picture, no video track
        // on the service's controller, and playback not already stopped.
        if (!ChromecastService.getInstance(receiver.service).isConnected() &&
            AppPreferences.getInstance(receiver.service).getBackgroundPlayType() == 1 &&
            !activity.isInPictureInPictureMode() &&
            !receiver.service.player.hasVideoTrack() &&
           !receiver.service.player.isStopped()) {

                // Reached only when every check passes; the && chain stops at the first false
                // check, and the controller is then left unchanged.
                controller.stopPlayback();
        }
    }
}
