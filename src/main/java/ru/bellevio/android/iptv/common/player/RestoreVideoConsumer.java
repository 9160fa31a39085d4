/*
 * Counterpart of PictureInPictureConsumer: it consumes the restart flag that class sets and
 * restores video under the same type 3 or shiftable condition. Without a cast connection it either
 * handles the pending restart or shows the service notification. On every path it then asks the
 * service for its host with a PlaybackReadyConsumer.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class RestoreVideoConsumer implements Consumer {

    public final PlaybackService.ActivityReceiver outer;
    public final PlayerHost activity;

    public RestoreVideoConsumer(final PlaybackService.ActivityReceiver activityReceiver,
                                   final PlayerHost playerHost) {
        this.outer = activityReceiver;
        this.activity = playerHost;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackService.ActivityReceiver receiver = outer;
        PlayerHost host = activity;
        PlaybackController playbackController = (PlaybackController) obj;
        // This runs before any branch, even while a cast connection is active.
        receiver.outer.playbackSession.prepareForStart();

        if (!ChromecastService.getInstance(receiver.outer).isConnected()) {
            if (receiver.outer.restartPending.get()) {
                // The flag is cleared at once, so each pending restart is handled only once.
                receiver.outer.restartPending.set(false);
                AppPreferences bgPreferences = AppPreferences.getInstance(receiver.outer);

                // When the type is not 3 and the session is not shiftable, nothing is restored,
                // matching the case in which no pause happened.
                if (bgPreferences.getBackgroundPlayType() != 3 && !receiver.outer.playbackSession.isShiftable()) {

                } else {
                    playbackController.restoreVideo();

                    receiver.outer.resetState();

                    // Shiftable sessions also get an activity refresh posted to the UI thread; the
                    // host must be a VideoActivity for this cast.
                    if (receiver.outer.playbackSession.isShiftable()) {
                        VideoActivity videoActivity = (VideoActivity) host;
                        videoActivity.runOnUiThread(new ActivityRefreshRunnable(videoActivity));
                    }
                }
                receiver.outer.recordingNotifier.clear();
            } else {
                receiver.outer.showNotification();
            }
        }

        // This is the last step on every path, so the session's ready call comes after the setup
        // above.
        receiver.outer.withHost(new PlaybackReadyConsumer(receiver));
    }
}
