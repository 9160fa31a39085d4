package ru.bellevio.android.iptv.common;

import androidx.annotation.Nullable;

import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

/**
 * The host that plays the channels picked in a channel list: the channel activities, the video
 * player and the parental-control decorator around them. Members that only some hosts have carry
 * a default, so every host overrides just what it supports.
 */
public interface ChannelPlayer {

    DeferredDialogManager getDialogManager();

    void playChannel(PlayCommand playCommand);

    /**
     * The lists call play; it goes through playChannel, so a decorator's check sees every request.
     */
    default void play(PlayCommand playCommand) {
        playChannel(playCommand);
    }

    /**
     * The channel activities name the host's playlist getPlaylistId, the video player getChannelId;
     * each host overrides one of the two.
     */
    default long getPlaylistId() {
        return getChannelId();
    }

    default long getChannelId() {
        return getPlaylistId();
    }

    /**
     * The channel being played, marked in the lists; -1 when nothing plays.
     */
    default long getPlayingChannel() {
        PlayCommand command = App.getInstance().getCurrentChannel();
        return command != null ? command.getChannelOptions().getChannelId() : -1;
    }

    default boolean isContextMenuEnabled() {
        return true;
    }

    default boolean canChangeIcon() {
        return false;
    }

    default void changeIcon(long id, String name) {
    }

    /**
     * The channel's context item "EPG" opens the host's schedule of the channel.
     */
    default void showChannelEpg(long id, String name, String url, String epgId) {
        openSchedule(id, -1, name, false);
    }

    default void openSchedule(long channelId, int position, String channelName, boolean needLoadPlaylist) {
    }

    default void setChannelData(long id, String title) {
    }

    default void playChannelTvg(long startTimestamp, int duration, String download, boolean isStart) {
    }

    @Nullable
    default ChannelsRecyclerAdapter.TitleListener getCurrentChannel() {
        return getChannelAdapterHolder();
    }

    @Nullable
    default ChannelsRecyclerAdapter.TitleListener getChannelAdapterHolder() {
        return null;
    }

    @Nullable
    default ChannelsRecyclerAdapter.TitleListener getAdapterListener() {
        return getChannelAdapterHolder();
    }

    default boolean supportsSearch() {
        return false;
    }

    default boolean supportsFavorites() {
        return false;
    }

    default boolean isAvailable() {
        return true;
    }

    default boolean isFavorite() {
        return false;
    }

    default boolean isAudioOnly() {
        return false;
    }

    default boolean isHeadless() {
        return false;
    }

    default void onStreamStarted(long channelId, int programId, String programTitle, boolean notifyListeners) {
    }

    default void onTimeUpdate(long currentTime, String formattedTime) {
    }
}
