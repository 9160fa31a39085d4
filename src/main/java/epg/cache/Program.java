/*
 * Holds one guide programme or a placeholder. getStartTime reports the stored start minus a
 * duration offset, and that shifted value drives getDuration, getProgress, equals and hashCode.
 * setDurationDays widens the offset to the catch-up window, while setStart clears it.
 */
package epg.cache;

import OnlineTV.iptv.R;

import android.content.Context;
import android.text.format.DateUtils;

import app.catchup.CatchupSettings;

public class Program {
    private final String title;
    private long startTime;
    private long endTime;
    private long duration;
    private long id;

    /**
     * A programme of the guide, with its row id.
     */
    public Program(long startTime, long endTime, String title, long id) {
        // A duration of 0 makes getStartTime return the given start unchanged.
        this(title, startTime, endTime, 0);
        this.id = id;
    }

    public Program(String title, long startTime, long endTime, long duration) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public static Program createPlaceholder(Context context) {
        // The placeholder runs from 03:00 of the current guide day for 24 hours, and its ten-day
        // offset pulls the reported start back by ten days.
        long start = ProgramCursor.startOfDay(System.currentTimeMillis()) + DateUtils.HOUR_IN_MILLIS * 3;
        return new Program(context.getString(R.string.program_no_title), start, start + DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 10);
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The guide keeps no separate text for lists, so the title describes the programme.
     */
    public String getDescription() {
        return title;
    }

    public long getId() {
        return id;
    }

    public long getProgramId() {
        return id;
    }

    public long getDuration() {
        // Uses the shifted start, so a placeholder with a ten-day offset reports eleven days
        // rather than the duration field.
        return getEndTime() - getStartTime();
    }

    /**
     * @return progress at currentTime in range [0; max]
     */
    public int getProgress(long currentTime, int max) {
        long start = getStartTime();
        long end = getEndTime();
        if (currentTime <= start) {
            return 0;
        }
        if (currentTime >= end) {
            return max;
        }
        // Example: start 1000, end 2000, currentTime 1500 and max 100 give 500*100/1000 = 50;
        // multiplying in long before dividing keeps the precision.
        return (int) ((currentTime - start) * max / (end - start));
    }

    public boolean equals(Program other) {
        return other != null && id == other.id && getStartTime() == other.getStartTime()
                && endTime == other.endTime && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Program && equals((Program) o);
    }

    @Override
    public int hashCode() {
        // Built from id and the shifted start, both of which equals compares, so equal programmes
        // hash alike.
        return Long.hashCode(id) * 31 + Long.hashCode(getStartTime());
    }

    public long getStartTime() {
        return startTime - duration;
    }

    public Program setStart(long start) {
        this.startTime = start;
        this.duration = 0;
        // Example: a start at 10:00 ends at 03:00 the next morning, while a start at 02:00 belongs
        // to the previous guide day and ends at 03:00 that same morning.
        this.endTime = ProgramCursor.startOfDay(start) + DateUtils.HOUR_IN_MILLIS * 3 + DateUtils.DAY_IN_MILLIS;
        return this;
    }

    Program setDurationDays(CatchupSettings catchupSettings) {
        // A null setting or a non-positive day count falls back to ten days.
        int durationDays = catchupSettings == null || catchupSettings.getDays() <= 0 ? 10 : catchupSettings.getDays();
        duration = DateUtils.DAY_IN_MILLIS * durationDays;
        return this;
    }
}
