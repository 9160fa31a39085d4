/*
 * Decides what happens to a playback controller when the player host leaves, unless a cast
 * connection is active. If the player can switch for the host's picture-in-picture state, the
 * consumer marks a restart as pending and may pause. Otherwise a finishing host stops and releases
 * playback, and any other host triggers the service's background handling.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class PictureInPictureConsumer implements Consumer {

    public final PlaybackService.ActivityReceiver outer;
    public final PlayerHost activity;

    public PictureInPictureConsumer(
                                        final PlaybackService.ActivityReceiver activityReceiverVar,
                                        final PlayerHost playerHost) {
        this.outer = activityReceiverVar;
        this.activity = playerHost;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackService.ActivityReceiver receiver = this.outer;
        PlayerHost host = this.activity;
        PlaybackController playbackController = (PlaybackController) obj;

        // While a connection is active, this consumer does nothing.
        if (!ChromecastService.getInstance(receiver.outer).isConnected()) {
            PlaybackService service = receiver.outer;
            boolean isPipMode = host.isInPictureInPictureMode();

            if (receiver.outer.requirePlayer().canSwitchPlayer(isPipMode)) {
                // This flag is consumed by RestoreVideoConsumer, which restores video under the
                // same background type 3 or shiftable condition used for the pause below.
                receiver.outer.restartPending.set(true);

                int iMode = AppPreferences.getInstance(service).getBackgroundPlayType();

                // Pauses only for background play type 3 or a shiftable session; in every other
                // case playback keeps running.
                if (iMode == 3 || service.playbackSession.isShiftable()) {
                    playbackController.pause();
                }
                service.recordingNotifier.clear();
            } else if (host.isFinishing()) {
                NoOpRunnable onReleased = NoOpRunnable.INSTANCE;
                playbackController.stop();
                playbackController.tracker.reset();
                playbackController.release(onReleased);
                receiver.outer.resetState();
            } else {
                receiver.outer.onBackground();
            }
        }
    }
}
