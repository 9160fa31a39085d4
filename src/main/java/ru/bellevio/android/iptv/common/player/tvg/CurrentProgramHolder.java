/*
 * Ties a play command to the preloaded current-program tracker and turns the program being watched
 * into channel options for catch-up playback. The catch-up options start as those of the command's
 * channel and can be replaced later. getCurrentCatchupProgram reads them together with the
 * tracker's progress to pick a program and a start time. Observers and time updates go straight to
 * the shared tracker, so every caller sees the same program state.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import epg.cache.Program;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.tvg.CurrentProgramPreloaded;

public class CurrentProgramHolder {
    @NonNull
    private final CurrentProgramPreloaded currentProgram;
    private final PlayCommand playCommand;
    /**
     * Not final: it starts from the command's channel options and may be swapped by
     * setCatchupOptions. Null means no catch-up, and getCurrentCatchupProgram then returns null.
     */
    private CatchupOptions catchupOptions;

    public CurrentProgramHolder(PlayCommand playCommand, @NonNull CurrentProgramPreloaded currentProgram) {
        this.playCommand = playCommand;
        this.catchupOptions = playCommand.getChannelOptions().getCatchupOptions();
        this.currentProgram = currentProgram;
    }

    /**
     * A program that began less than 2000 ms before now, or later, gets null catch-up options, so
     * playback stays live. Otherwise a new CatchupOptions copies the type, days, template and
     * playlist URL and adds now, the start time and the program. Example: startTime 10000 with now
     * 11500 gives 12000 >= 11500, so null; with now 13000 it gives catch-up options.
     */
    public static ChannelOptions withCatchupOptions(long startTime, long now, Program current, ChannelOptions channelOptions, CatchupOptions catchupOptions) {
        return channelOptions.withCatchupOptions(startTime + 2000 >= now ? null : new CatchupOptions(catchupOptions.getCatchupType(), catchupOptions.getCatchupDays(), catchupOptions.getTemplate(), catchupOptions.getPlaylistUrl(), now, startTime, current));
    }

    @Nullable
    public ChannelOptions getCurrentCatchupProgram() {
        if (this.catchupOptions == null) {
            return null;
        }
        Program current = currentProgram.getProgress() > 500 ? currentProgram.getNext() : currentProgram.getCurrent();
        if (current == null) {
            return null;
        }
        return withCatchupOptions(current.getStartTime(), System.currentTimeMillis(), current, this.playCommand.getChannelOptions(), this.catchupOptions);
    }

    public PlayCommand getPlayCommand(boolean isPlayingChanged) {
        return CatchupUtils.toLiveStream(this.playCommand, isPlayingChanged);
    }

    @Deprecated
    @NonNull
    public CurrentProgramPreloaded getCurrentProgram() {
        return this.currentProgram;
    }

    public CatchupOptions getCatchupOptions() {
        return this.catchupOptions;
    }

    public boolean canPlayAt(Context context, long j) {
        return this.currentProgram.hasStarted(context, j);
    }

    public void addObserver(Observer observer) {
        this.currentProgram.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        this.currentProgram.removeObserver(observer);
    }

    public void setCatchupOptions(CatchupOptions catchupOptions) {
        this.catchupOptions = catchupOptions;
    }

    @NonNull
    public CurrentProgramPreloaded getProgramAt(long j) {
        // Moves the shared tracker to time j and returns that same instance, so earlier references
        // see the new time too.
        this.currentProgram.update(j);
        return this.currentProgram;
    }

    @Override
    public String toString() {
        return "ChannelCurrentProgram{_playCommand=" + this.playCommand + ", _currentProgram=" + this.currentProgram + ", _startingCatchupOptions=" + this.catchupOptions + '}';
    }
}
