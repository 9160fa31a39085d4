/*
 * Keeps the app-wide playback state: the current channel and its program guide data, each in an
 * ObservableValue that other code can watch. switchChannel publishes the new channel at once and
 * clears pending executor work. It then either reuses the held program data or loads it in the
 * background through ServiceRequestSupplier. TvgConsumer hands the result to applyProgram, which
 * picks the program for the playback time and may turn it into a catch-up command. The first
 * switchChannel call stores the application context and registers an EPG cache listener that
 * reloads the guide for the current channel on each update. A playlist must be set or restored
 * before any switch takes effect.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import java.util.List;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.tvg.CurrentProgramPreloaded;
import ru.bellevio.android.iptv.common.util.ObservableValue;
import ru.bellevio.android.iptv.common.util.concurrent.TaskExecutor;
import java.util.concurrent.atomic.AtomicLong;

import epg.cache.Program;
import epg.cache.EpgCache;
import epg.cache.UpdateNotifier;

public class App {

    private static final String TAG = "a1";

    /**
     * Holds the current PlayCommand, or null when nothing is playing.
     */
    private final ObservableValue currentChannelHolder = new ObservableValue();
    /**
     * Holds the CurrentProgramHolder for the current channel. It is null while a load runs, after
     * a failure, or when there is no channel.
     */
    private final ObservableValue tvgHolder = new ObservableValue();

    /**
     * volatile together with the class lock in getInstance makes the lazily created single
     * instance visible to every thread.
     */
    private static volatile App instance;

    private final TaskExecutor executor = TaskExecutor.getInstance();
    private final IdGenerator idGenerator = new IdGenerator();
    /**
     * Set through setPlaylist or restoreState; switchChannel refuses to switch while it is null.
     */
    private Playlist playlist;
    /**
     * Application context, filled by the first switchChannel call. loadTvg, queryChannels and
     * loadAdjacentChannel use it, so they depend on a switch having happened.
     */
    private Context context;

    public static App getInstance() {
        synchronized (App.class) {
            if (instance == null) {
                instance = new App();
            }

            return instance;
        }
    }

    /**
     * Reads the guide for the command's channel from EpgCache, wrapped with the command. It uses
     * the catch-up position when the command has one, otherwise the current time. Any exception is
     * logged and yields null, which setCurrentProgram then publishes as no program.
     */
    final CurrentProgramHolder loadTvg(final PlayCommand command) {
        try {
            ChannelOptions channelOptions = command.getChannelOptions();
            long currentTime = System.currentTimeMillis();

            CatchupOptions catchupOptions = channelOptions.getCatchupOptions();
            long programTime = catchupOptions != null ? catchupOptions.getPositionTime() : currentTime;
            List programs = EpgCache.getInstance(context).getPrograms(channelOptions.toChannelInfo(),
                    programTime,
                    true);

            return new CurrentProgramHolder(command, new CurrentProgramPreloaded(channelOptions, programs));
        } catch (Exception e) {
            Log.e(TAG, "error load tvg", e);
            Analytics.getInstance().logError(TAG, "error load tvg", e);
            return null;
        }
    }

    final void setCurrentProgram(final CurrentProgramHolder programHolder, final PlayCommand playCommand) {
        try {
            ChannelOptions channelOptions = playCommand.getChannelOptions();
            CatchupOptions catchupOptions = channelOptions.getCatchupOptions();
            long currentTime = System.currentTimeMillis();

            if (programHolder != null) {
                long time = currentTime;
                // Without a playback service the lookup time stays at the current time.
                PlaybackService service = PlaybackServiceConnector.getService();

                if (service != null) {
                    long position = service.requirePlayer().getPlaybackPosition().getPosition();

                    // A position of -1 counts as the start of the stream, so the sum below falls
                    // on the program start.
                    if (position == -1) {
                        position = 0;
                    }
                    if (catchupOptions != null) {
                        // A catch-up position is relative to the program start. For example, a
                        // position of 600000 into a program starting at S looks up S + 600000.
                        time = position + catchupOptions.getProgram().getStartTime();
                    }
                }

                CurrentProgram program = programHolder.getProgramAt(time);
                // For live playback a catch-up option may be derived from the playlist for the
                // program airing now. When one comes back, a new PlayCommand with the catch-up URL
                // replaces the current channel, and observers of the channel holder see it.
                if (catchupOptions == null) {
                    Program currentProgram = program.getCurrent();
                    if (currentProgram != null) {
                        catchupOptions = CatchupUtils.fromPlaylist(playlist, channelOptions, time, currentTime, currentProgram);
                        if (catchupOptions != null) {
                            ChannelOptions newCatchupOptions = playCommand.getChannelOptions().withCatchupOptions(catchupOptions);
                            // The playback URL depends on whether a Chromecast session is
                            // connected.
                            Uri catchupUrl = Uri.parse(newCatchupOptions.getPlaybackUrl(ChromecastService.getInstance(context).isConnected()));
                            PlayCommand newCatchup = new PlayCommand(catchupUrl, newCatchupOptions, playCommand.getRecordingStartTime());
                            currentChannelHolder.setValue(newCatchup);
                        }
                    }
                }

                // The catch-up options, or null when none applies, are stored on the holder before
                // it is published.
                programHolder.setCatchupOptions(catchupOptions);
            }

            // A null holder from a failed load simply clears the guide here.
            tvgHolder.setValue(programHolder);
        } catch (Exception e) {
            // Failures are only reported to analytics and never rethrown.
            Analytics.getInstance().logError(TAG, "error set current program", e);
            // clear the current program on error.
            tvgHolder.setValue(null);
        }
    }

    /**
     * Returns true only when a non-null channel different from the current one was published.
     * Clearing to null, an unset playlist or the same channel all return false. Synchronized so
     * that concurrent switches publish the channel and start their loads one after another.
     */
    public boolean switchChannel(final Context context, final PlayCommand channel) {
        synchronized (this) {
            // Only the first call stores the context and registers the update listener, so the
            // listener is added once per App.
            if (this.context == null) {
                this.context = context.getApplicationContext();

                // On every EPG cache update update TVG.
                UpdateNotifier.addListener(new PlayerFactoryHolder());
            }

            if (this.playlist == null) {
                return false;
            }

            PlayCommand currentChannel = getCurrentChannel();
            // Both identity and equals are checked, so an equal command is not replayed.
            if (channel == currentChannel || isCurrentChannel(channel)) {
                return false;
            }

            // A null channel clears both the guide and the current channel.
            if (channel == null) {
                CurrentProgramHolder tvgHolder = (CurrentProgramHolder) this.tvgHolder.getValue();
                if (tvgHolder != null) {
                    this.tvgHolder.setValue(null);
                }
                currentChannelHolder.setValue(null);
            } else {
                // With no previous channel these stay true, so the guide is always loaded fresh.
                boolean needReloadTvg = true;
                boolean forceLoadTvg = true;

                // If current channel not null check if we can continue play current program.
                if (currentChannel != null) {
                    ChannelOptions oldChannelOptions = currentChannel.getChannelOptions();
                    ChannelOptions newChannelOptions = channel.getChannelOptions();

                    // Reload unless both channels have the same playlist id and key.
                    needReloadTvg = !(oldChannelOptions.getPlaylistId() == newChannelOptions.getPlaylistId()
                            && IptvUtils.objectsEqual(oldChannelOptions.getPage(), newChannelOptions.getPage()));
                }

                CurrentProgramHolder program = (CurrentProgramHolder) tvgHolder.getValue();
                // The held program is reused only when it exists and both the playlist and page
                // and the channel itself match. currentChannel is non-null here, because
                // needReloadTvg stays true otherwise.
                boolean keepProgram = !needReloadTvg && program != null
                        && channel.getChannelOptions().isSameChannel(currentChannel.getChannelOptions());
                if (keepProgram) {
                    CatchupOptions catchupOptions = channel.getChannelOptions().getCatchupOptions();
                    // Even a kept program is reloaded when canPlayAt says it does not cover the
                    // catch-up position or the current time.
                    forceLoadTvg = !program.canPlayAt(this.context,
                            catchupOptions != null ? catchupOptions.getPositionTime() : System.currentTimeMillis());
                }


                if (!keepProgram && tvgHolder.getValue() != null) {
                    // clear changed previous current program.
                    tvgHolder.setValue(null);
                }

                // Immediately switch channel and request tvg later in background.
                currentChannelHolder.setValue(channel);

                // Earlier submitted tasks are cancelled before this channel's load is submitted.
                executor.cancelAll();
                // Reuse the current program data if it still covers the playback time.
                (forceLoadTvg
                        ? executor.submit(new ServiceRequestSupplier(this, channel))
                        : executor.completed(program))
                        .subscribe(new TvgConsumer(this, channel));
                return true;
            }
            // Reached only after clearing to a null channel.
            return false;
        }
    }

    public ObservableValue getTvgHolder() {
        return tvgHolder;
    }

    @Nullable
    public PlayCommand getCurrentChannel() {
        return (PlayCommand) currentChannelHolder.getValue();
    }

    @NonNull
    public ObservableValue getChannelHolder() {
        return currentChannelHolder;
    }

    public IdGenerator getIdGenerator() {
        return idGenerator;
    }

    /**
     * Ids for the files the app names; they start at the launch time, so runs do not reuse them.
     */
    public static final class IdGenerator {
        /**
         * Starts from the launch time in milliseconds. getAndIncrement returns the value and then
         * adds one, so a launch at T yields T, T+1, T+2, and concurrent callers get distinct
         * values.
         */
        private final AtomicLong next = new AtomicLong(System.currentTimeMillis());

        public long nextId() {
            return next.getAndIncrement();
        }
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public boolean isCurrentChannel(final PlayCommand command) {
        PlayCommand channelInfo = getCurrentChannel();
        // Two nulls count as current; otherwise PlayCommand.equals decides.
        return channelInfo == null ? command == null : channelInfo.equals(command);
    }

    public CurrentProgramHolder requestTvg(final PlayCommand command) {
        return loadTvg(command);
    }

    public void applyProgram(final PlayCommand command, final CurrentProgramHolder program) {
        setCurrentProgram(program, command);
    }

    public void restoreState(@NonNull final Bundle bundle) {
        // Restores the playlist saved by saveState under the same "playlist" key.
        playlist = bundle.getParcelable("playlist");
    }

    public void saveState(final Bundle bundle) {
        bundle.putParcelable("playlist", playlist);
    }

    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Loads up to limit channels of the current channel's playlist page into consumer
     * asynchronously. With no current channel the consumer is never called.
     */
    public void queryChannels(int limit, Consumer consumer) {
        PlayCommand currentChannel = getCurrentChannel();
        if (currentChannel != null) {
            ChannelOptions currentOptions = currentChannel.getChannelOptions();
            new ChannelDbHelper(context).loadPageAsync(currentOptions.getPlaylistId(), currentOptions.getPage(), limit, consumer);
        }
    }

    /**
     * Loads the channel next to or before the current one, by its number within the same playlist
     * page. Nothing happens without a current channel.
     */
    public void loadAdjacentChannel(boolean next, Consumer consumer) {
        PlayCommand command = getCurrentChannel();
        if (command != null) {
            ChannelOptions currentOptions = command.getChannelOptions();
            new ChannelDbHelper(context).loadNearestChannelAsync(currentOptions.getPlaylistId(), currentOptions.getPage(),
                    currentOptions.getNumber(), next, consumer);
        }
    }

    // Reloads the program of the current channel when the EPG cache updates.
    class PlayerFactoryHolder implements UpdateNotifier.UpdateListener {
        /**
         * The owning App, passed on to each TvgConsumer.
         */
        final App app = App.this;

        @Override
        public void onUpdate() {
            PlayCommand command = getCurrentChannel();
            if (command != null) {
                executor
                        .submit(new OwnerRequestSupplier(this, command))
                        .subscribe(new TvgConsumer(app, command));
            }
        }
    }
}
