/*
 * Shared state that the progress providers read to decide which one is active and what to show.
 * The ready, paused and TV guide ready flags are atomic booleans. The context, playback service,
 * guide state and time offset are plain fields, set through attach and the setters. The time
 * formatter is fetched on each call from a ThreadLocal, so the instance returned depends on the
 * calling thread.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.tvg.TvgLoader;

/**
 * Holds the playback state that the progress providers read.
 */
public class PlaybackSession {

    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicBoolean paused = new AtomicBoolean();
    private final AtomicBoolean tvgReady = new AtomicBoolean();
    private Context context;
    @Nullable private PlaybackService playbackService;
    @Nullable private CurrentProgramHolder tvgState;
    /**
     * Raw ThreadLocal whose value getPlaybackState casts to TimeFormatter; a value of any other
     * type throws ClassCastException there.
     */
    private final ThreadLocal stateHolder;
    /**
     * Passed, together with the current time, to formatElapsed when live playback has no guide
     * program.
     */
    private long timeOffset;
    @NonNull
    private final TvgLoader.Listener tvgListener;

    /**
     *
     * @param stateHolder per-thread time formatter
     * @param tvgListener tvg listener
     */
    public PlaybackSession(ThreadLocal stateHolder, TvgLoader.Listener tvgListener) {
        this.stateHolder = stateHolder;
        this.tvgListener = tvgListener;
    }

    /**
     * Returns whatever attach stored, so it must not be relied on before attach runs.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    @Nullable public CurrentProgramHolder getTvgState() {
        return tvgState;
    }

    @Nullable
    public PlaybackService getPlaybackService() {
        return playbackService;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    @NonNull
    public TimeFormatter getPlaybackState() {
        return (TimeFormatter) stateHolder.get();
    }

    @NonNull
    public TvgLoader.Listener getTvgListener() {
        return tvgListener;
    }

    public boolean isPaused() { return paused.get(); }

    public boolean isReady() { return ready.get(); }

    /**
     * @return flag indicating that TVG is ready
     */
    public boolean isTvgReady() { return tvgReady.get(); }

    public void setTvgState(CurrentProgramHolder tvgState) {
        this.tvgState = tvgState;
    }

    public void setPaused(boolean value) {
        paused.set(value);
    }

    /**
     * Sets the context and service together. Several providers dereference both without null
     * checks, so attach must run before their getState or getCurrentItem calls.
     */
    public void attach(Context context, PlaybackService service) {
        this.context = context;
        this.playbackService = service;
    }

    public void setTimeOffset(long timeOffset) { this.timeOffset = timeOffset; }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public void setTvgReady(boolean tvgReady) {
        this.tvgReady.set(tvgReady);
    }
}
