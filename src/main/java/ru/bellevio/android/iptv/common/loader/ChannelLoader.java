package ru.bellevio.android.iptv.common.loader;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

/**
 * Plays the channel with a number on a page of a playlist, as autoplay and the channel number
 * dialog ask for it.
 */
public final class ChannelLoader {

    private ChannelLoader() {
    }

    /**
     * Looks the channel up on the database thread, plays it on the main thread and then hands the
     * command to onPlayed (when given). Nothing happens when the page has no such channel.
     */
    public static void load(FragmentActivity activity, ChannelPlayer player, long playlistId, int number,
                            Page page, int mode, Consumer onPlayed) {
        new ChannelDbHelper(activity).loadPageAsync(playlistId, page, number, options -> {
            PlayCommand command = PlayCommands.createPlayCommand(activity,
                    activity.getSupportFragmentManager(), (ChannelOptions) options);
            if (command != null) {
                player.play(command);
            }
            if (onPlayed != null) {
                onPlayed.accept(command);
            }
        });
    }
}
