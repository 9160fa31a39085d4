/*
 * Deferred task that hands a captured codec mode to the codec menu of a video activity's
 * controller view; nothing happens until it runs.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class ChannelSelectRunnable implements Runnable {
    public final VideoActivity activity;
    public final PlayerSettings.CodecMode item;

    public ChannelSelectRunnable(final VideoActivity activity, final PlayerSettings.CodecMode item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        VideoActivity videoActivity = activity;
        PlayerSettings.CodecMode codecMode = item;
        // The media controller is read when the task runs, not when it is built.
        videoActivity.mediaController.getControllerView().updateCodecMenu(codecMode);
    }
}
