/*
 * Applies a chosen audio track to the current channel and returns the same track item. The item's
 * index goes into the command's channel options and is also persisted per channel through a
 * database helper.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

public final class AudioTrackSelectFunction implements Function {

    public final PlaybackController service;
    public final PlayCommand playerState;

    public AudioTrackSelectFunction(final PlaybackController service,
                                    final PlayCommand playerState) {
        this.service = service;
        this.playerState = playerState;
    }

    @Override
    public final Object apply(Object obj) {
        PlaybackController controller = service;
        PlayCommand command = playerState;
        PlaybackController.TrackItem trackItem = (PlaybackController.TrackItem) obj;

        int listener = trackItem.index;
        ChannelOptions options = command.getChannelOptions();
        options.getVideoOptions().setAudioTrack(listener);
        // Writes the same index under the channel's database url and the audio_track field, so the
        // stored value matches the in-memory options updated just above.
        new ChannelDbHelper(controller.context).setSortField(options.getDbUrl(), "audio_track", listener);
        // The input comes back unchanged, so further functions can be chained on the track item.
        return trackItem;
    }
}
