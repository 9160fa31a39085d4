package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

/**
 * One snapshot of the progress row: whether it shows, whether it can be dragged, the position and
 * duration of the bar, and the texts at both ends.
 */
public final class ProgressState {
    public final boolean visible;
    public final boolean seekable;
    /** Position of the bar; {@link #progress} is the same value. */
    public final int position;
    public final int progress;
    public final int duration;
    public final String currentTimeText;
    public final String endTimeText;
    /** What produced this state, for logs. */
    public final String description;

    public ProgressState(boolean visible, boolean seekable, int position, int duration,
                         String currentTimeText, String endTimeText, String description) {
        this.visible = visible;
        this.seekable = seekable;
        this.position = position;
        this.progress = position;
        this.duration = duration;
        this.currentTimeText = currentTimeText;
        this.endTimeText = endTimeText;
        this.description = description;
    }

    @NonNull
    @Override
    public String toString() {
        return description + " " + position + "/" + duration;
    }
}
