/*
 * Takes a player host that must be a VideoActivity and builds a ChannelSelectRunnable for the
 * stored CodecMode. It wraps that runnable in an ActivityRunnable and posts it with runOnUiThread,
 * so the selection runs on the UI thread. runOnUiThread runs it at once when the caller is already
 * on that thread.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.ActivityRunnable;
import ru.bellevio.android.iptv.common.player.ChannelSelectRunnable;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

/**
 * Runs a ChannelSelectRunnable for the given track on the activity's UI thread.
 */
public final class TrackUiConsumer implements Consumer {
    public final PlayerSettings.CodecMode track;

    public TrackUiConsumer(PlayerSettings.CodecMode track) {
        this.track = track;
    }

    @Override
    public final void accept(Object o) {
        // The double cast throws ClassCastException unless the argument really is a VideoActivity.
        VideoActivity activity = (VideoActivity) (PlayerHost) o;
        final ChannelSelectRunnable channelSelectRunnable = new ChannelSelectRunnable(activity, this.track);
        activity.runOnUiThread(new ActivityRunnable(activity, channelSelectRunnable));
    }
}
