/*
 * Guesses position and duration from libVLC time ticks. onTimeChanged stores each tick in
 * duration, which therefore holds the latest reported time. It learns a start offset once the skip
 * window has passed or on a jump, while LengthChanged values go into time. getPosition subtracts
 * the start offset from the latest tick.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.player.service.PlaybackUtils;

/**
 * Does some guessing about playback progress and duration.
 */
public class VlcProgressTracker implements PlaybackInfo {

    private long duration = -1;
    private long time = -1;

    private long startOffset = -1;
    private long lastTimestamp = -1;

    /**
     * Ticks still to ignore before offsets are learned; reset and requestSkip set it to 5, and it
     * starts at 0.
     */
    private int skipCount;

    @Override
    public boolean isPlaying() {
        return PlaybackUtils.hasNoDuration(this);
    }

    void syncDuration() {
        if (getDuration() > 0) {
            duration = getDuration();
        } else {
            duration = time = -1;
        }
        startOffset = lastTimestamp = -1;
    }

    public void reset() {
        duration = time = -1;
        startOffset = lastTimestamp = -1;
        skipCount = 5;
    }

    boolean hasValidDuration() {
        return getDuration() > 0 && time >= duration;
    }

    void setTime(long length) {
        time = length;
    }

    public void requestSkip() {
        skipCount = 5;
    }

    void onTimeChanged(long time) {
        // A zero time is dropped once the skip window is over.
        if (time == 0 && skipCount == 0) {
            return;
        }

        long currentTimestamp = System.currentTimeMillis();
        boolean discontinuity = false;

        if (skipCount > 0) {
            skipCount--;
        } else if (lastTimestamp > 0) {
            // Example: ticks of 20000 and then 21000, one second apart, give |21000 - 20000 -
            // 1000| = 0, so no jump. A tick that runs 15 seconds ahead of wall time counts as a
            // discontinuity.
            discontinuity = Math.abs(time - duration - (currentTimestamp - lastTimestamp)) > 10000;
        }

        lastTimestamp = currentTimestamp;

        if (startOffset == -1 && ((duration == -1 && skipCount == 0) || discontinuity)) {
            startOffset = time;
        }

        // take the reported time as start offset when no usable offset is known yet
        if (
                ((this.time <= 0 || time > this.time)
                        && startOffset <= 0) && (duration <= 0 || discontinuity)) {
            startOffset = time;
        }

        duration = time;
    }

    @Override
    public long getDuration() {
        // Example: a length of 3600000 with a latest tick of 120000 returns 3600000. Before any
        // tick, or once the ticks pass the length, it returns -1.
        return time < duration || duration <= 0? -1 : time;
    }

    @Override
    public long getPosition() {
        // Example: a latest tick of 90000 with an offset of 30000 gives 60000. A non-positive
        // offset is ignored, and a negative result is clamped to 0.
        long duration = this.duration - (startOffset > 0? startOffset: 0);
        return duration > 0? duration : 0;
    }
}
