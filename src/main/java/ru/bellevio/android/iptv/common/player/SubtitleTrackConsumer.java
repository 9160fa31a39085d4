/*
 * Applies a chosen subtitle track to the media's channel options and stores the choice in the
 * channel database under the channel's URL.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

public final class SubtitleTrackConsumer implements Consumer<PlaybackController.TrackItem> {
    public final PlaybackController player;
    public final PlayCommand media;

    public SubtitleTrackConsumer(PlaybackController player, PlayCommand media) {
        this.player = player;
        this.media = media;
    }

    @Override
    public void accept(PlaybackController.TrackItem ti) {
        // A track named Disable is stored as -1; any other item keeps its list index.
        int index = "Disable".equals(ti.getName()) ? -1 : ti.index;
        ChannelOptions originalChannelOptions = media.getChannelOptions();
        // The in-memory options change first, then the same index is persisted to the
        // subtitles_track field.
        originalChannelOptions.getVideoOptions().setSubtitlesTrack(index);
        new ChannelDbHelper(player.context).setSortField(
                originalChannelOptions.getDbUrl(),
                "subtitles_track",
                index);
    }
}
