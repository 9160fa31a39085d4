/*
 * Receives a video activity and posts, on its UI thread, an update of its codec menu to the
 * captured codec mode.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class VideoActivityConsumer implements Consumer {

    public final PlayerSettings.CodecMode codecMode;

    public VideoActivityConsumer(final PlayerSettings.CodecMode codecMode) {
        this.codecMode = codecMode;
    }

    @Override
    public final void accept(Object obj) {
        VideoActivity activity = (VideoActivity) obj;
        ChannelSelectRunnable selectRunnable = new ChannelSelectRunnable(activity, codecMode);
        // The update is wrapped in an ActivityRunnable together with the activity before it is
        // posted.
        activity.runOnUiThread(new ActivityRunnable(activity, selectRunnable));
    }
}
