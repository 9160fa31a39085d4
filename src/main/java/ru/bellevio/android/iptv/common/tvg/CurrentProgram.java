/*
 * Tracks which EPG program of one channel is airing at a given time, keeping a current and a next
 * program, a progress value and an outdated flag that tells callers to supply fresh programs.
 * setPrograms installs a pair from outside and clears the flag. update re-evaluates the pair
 * against a new time, moving next into current once it starts, and sets the flag when the data no
 * longer covers the time. Both take the object's lock, and the fields are volatile so the
 * unsynchronized getters read recent values. Subclasses hook onProgramChanged, which runs under
 * that lock.
 */
package ru.bellevio.android.iptv.common.tvg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.epg.Channel;
import epg.cache.Program;

public class CurrentProgram {
    private final Channel channel;
    private volatile String title;

    private volatile Program current;
    private volatile Program next;
    // 1000 for the end of the current program
    private volatile int progress;
    private volatile boolean outdated;

    public CurrentProgram(Channel channel) {
        this.channel = channel;
        current = null;
        next = null;
        progress = 0;
        outdated = true;
        title = null;
    }

    /**
     * Called with the lock held. Example: with current 10:00–11:00 and next 11:00–12:00, a time of
     * 11:30 promotes next to current with no next and marks the pair outdated, since nothing
     * follows it.
     */
    private void updateForTime(long currentTime) {
        // previous
        if (current != null && currentTime < current.getStartTime()) {
            progress = -1;
            outdated = true;
        }
        // next
        else if (current == null || currentTime > current.getEndTime()) {
            if (next != null && next.getStartTime() <= currentTime && currentTime < next.getEndTime()) {
                setCurrentAndNext(next, null, currentTime);
                outdated = true;
            } else if (next == null || next.getEndTime() > currentTime) {
                setCurrentAndNext(null, next, currentTime);
            } else {
                // the case of currentTime >= next end time, drop cache
                setCurrentAndNext(null, null, currentTime);
                outdated = true;
            }
        }

        if (current == null) {
            progress = -1;
        } else {
            progress = current.getProgress(currentTime, 1000);
            if (progress == 1000)
                outdated = true;
        }

        if (!outdated) {
            getNextStartTime();
        }
    }

    /**
     * Acts only on a real change, so the nested updateForTime call stops once the pair is stable.
     * The new pair is re-checked before onProgramChanged reports the previous and new programs.
     */
    private void setCurrentAndNext(Program current, Program next, long time) {
        if (current != this.current || next != this.next) {
            Program prevCurrentProgram = this.current;
            this.current = current;
            this.next = next;
            updateForTime(time);
            onProgramChanged(prevCurrentProgram, current, next);
        }
    }

    protected void onProgramChanged(Program previous, Program current, Program next) {
    }

    public final String getTitle() {
        return title;
    }

    public Program getNext() {
        return next;
    }

    public long getNextStartTime() {
        synchronized (this) {
            return next != null ? next.getStartTime() : Long.MAX_VALUE;
        }
    }

    @Nullable
    public final Program getCurrent() {
        synchronized (this) {
            return current;
        }
    }

    public final int getProgress() {
        synchronized (this) {
            return progress;
        }
    }

    public final Channel getChannel() {
        return channel;
    }

    public boolean isEmpty() {
        return next == null && current == null;
    }

    /**
     * @return true if current program does not match current time
     */
    public final boolean isOutdated() {
        return outdated;
    }

    void reset() {
        current = null;
        next = null;
        progress = 0;
        outdated = true;
        title = null;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Clears outdated after the nested update, so a pair set from outside counts as fresh even if
     * that update flagged it.
     */
    public final void setPrograms(Program current, Program next, long currentTime) {
        synchronized (this) {
            setCurrentAndNext(current, next, currentTime);
            outdated = false;
        }
    }

    public void update(long currentTime) {
        synchronized (this) {
            updateForTime(currentTime);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return channel.getName() +
                "|p=" + (current != null ? current.getTitle() : null) +
                "|next=" + (next != null ? next.getTitle() : null) +
                "|progress=" + progress +
                "|_outdated=" + outdated;
    }
}
