/*
 * Consumer that records where a play command came from and then reports to the next consumer
 * whether there was a command at all.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import java.util.Objects;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class PageHistoryConsumer implements Consumer {
    public final VideoActivity activity;
    public final Consumer consumer;

    public PageHistoryConsumer(VideoActivity activity, Consumer consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object obj) {
        VideoActivity videoActivity = this.activity;
        Consumer next = this.consumer;
        PlayCommand playCommand = (PlayCommand) obj;
        // The activity must be set; a null activity fails here, before any history is touched.
        Objects.requireNonNull(videoActivity);
        if (playCommand != null) {
            Page page = playCommand.getChannelOptions().getPage();

            // The page and channel position come from the command's channel options; the page is
            // pushed unselected.
            PageSpec pageSpec = new PageSpec(page, false, playCommand.getChannelOptions().getPosition());

            // The page spec goes onto the media controller's page history, so it is pushed only
            // for a non-null command.
            videoActivity.mediaController.getPageHistory().push(pageSpec);
        }
        // The next consumer is always called: a null command leaves the history unchanged and
        // passes false, while any command passes true.
        next.accept(playCommand != null);
    }
}
