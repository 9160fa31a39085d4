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

    public Program(String title, long startTime, long endTime, long duration) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public static Program createPlaceholder(Context context) {
        // startOfDay is shifted by three hours, so this start is 03:00 of the current day. The end
        // is one day later, and the default look-back is 10 days.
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
     * Reaches back by duration: a 10-day duration puts the start 10 days before the stored start.
     */
    public long getStartTime() {
        return startTime - duration;
    }

    /**
     * Clears the look-back and ends at 03:00 one day after the start's day.
     */
    public Program setStart(long start) {
        this.startTime = start;
        this.duration = 0;
        this.endTime = ProgramCursor.startOfDay(start) + DateUtils.HOUR_IN_MILLIS * 3 + DateUtils.DAY_IN_MILLIS;
        return this;
    }

    Program setDurationDays(CatchupSettings catchupSettings) {
        // A null setting or a non-positive day count falls back to 10 days.
        int durationDays = catchupSettings == null || catchupSettings.getDays() <= 0 ? 10 : catchupSettings.getDays();
        duration = DateUtils.DAY_IN_MILLIS * durationDays;
        return this;
    }
}
