/*
 * Fallback progress source that is always active: it returns the empty state, maps every position
 * to time zero, ignores seek messages and has no current program.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

import epg.cache.Program;

/**
 * Progress that shows nothing.
 */
class NoProgressProvider implements Progress {

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public @NonNull ProgressState getState() {
        return EMPTY_STATE;
    }

    @Override
    public void showSeekMessage(long srcTime, long dstTime, ProgressListener listener) {}

    @Override
    public long positionToTime(int position) {
        return 0;
    }

    @Override
    public Program getCurrentItem() {
        return null;
    }
}
