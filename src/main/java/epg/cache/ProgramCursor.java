/*
 * Reads guide programmes from a Cursor whose rows must be in ascending start order, because the
 * binary searches depend on it. setCursor must come first: it resolves the column indexes and
 * records the guide days of the first and last rows, and the day methods measure from these. Each
 * getter reads the current row and adds timeShift to start and end times. The searches and
 * setCursor move that row.
 */
package epg.cache;

import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.Calendar;

public class ProgramCursor {
    private Cursor cursor = null;

    /**
     * Each column index stays -1 until setCursor resolves it, and is -1 when the cursor lacks that
     * column or is null.
     */
    private int idColumn = -1;
    private int startTimeColumn = -1;
    private int endTimeColumn = -1;
    private int titleColumn = -1;
    private int subtitleColumn = -1;
    private int descriptionColumn = -1;
    private int iconColumn = -1;
    private int categoriesColumn = -1;
    /**
     * Midnights from startOfDay for the first and last rows' starts; both are 0 without a cursor
     * or rows.
     */
    private long firstStart = 0;
    private long lastEnd = 0;

    private long timeShift = 0;

    /**
     * Searches the program with the specified start time.
     * NOTE: contents of the cursor is changed!
     */
    private int binarySearch(long startTime, int fromIndex, int toIndex) {
        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }

        if (fromIndex > toIndex) {
            throw new IllegalArgumentException();
        }

        // toIndex is exclusive, so it may equal getCount().
        if (fromIndex < 0 || toIndex > cursor.getCount()) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Track lower and upper bounds of the searched records.
        int lo = fromIndex, hi = toIndex - 1;
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;

            cursor.moveToPosition(mid);
            long value = getStartTime();

            if (value < startTime) {
                lo = mid + 1;
            } else if (value > startTime) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }
        // Encodes the insertion point as -(lo + 1), which keeps it apart from any found index.
        return ~lo;  // value not present
    }

    /**
     * Returns the index of the last program starting at or before the specified time.
     * NOTE: contents of the cursor is changed!
     */
    public int floorIndex(long startTime, int fromIndex, int toIndex) {
        // Example: with starts 10, 20 and 30, a search for 25 gives ~2 = -3, so the result is 1; a
        // time before the first row gives -1.
        int index = binarySearch(startTime, fromIndex, toIndex);
        // insertion point minus one when not found
        return index < 0 ? ~index - 1 : index;
    }

    public static long startOfDay(long timeMs) {
        // Subtracting three hours first makes the midnight belong to the guide day, so 02:30 maps
        // to the previous calendar day's midnight; Calendar.getInstance uses the default time
        // zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs - DateUtils.HOUR_IN_MILLIS * 3);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public long noonOfDay(int dayIndex) {
        return firstStart + dayIndex * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS * 12;
    }

    public int dayIndexOf(long time) {
        long h = startOfDay(time);
        if (h < firstStart || h > lastEnd) {
            return -1;
        } else {
            // Rounding absorbs days of 23 or 25 hours around daylight-saving changes, where the
            // difference is not an exact multiple of a day.
            return Math.round((h - firstStart) / (float) DateUtils.DAY_IN_MILLIS);
        }
    }

    public int firstIndexOfDay(int dayIndex) {
        // Searches for 03:00 of the day; when no row starts exactly then, the insertion point is
        // the first row that starts later.
        int index = binarySearch(
                dayIndex * DateUtils.DAY_IN_MILLIS + firstStart + DateUtils.HOUR_IN_MILLIS * 3,
                0, cursor.getCount());
        return index < 0 ? ~index : index;
    }

    public int dayCount() {
        // Counts both ends, so first and last rows on the same guide day give 1.
        return Math.round((lastEnd - firstStart) / (float) DateUtils.DAY_IN_MILLIS) + 1;
    }

    public String getDescription() {
        return cursor.getString(descriptionColumn);
    }

    public String getCategories() {
        return cursor.getString(categoriesColumn);
    }

    public long getEndTime() {
        return cursor.getLong(endTimeColumn) + timeShift;
    }

    public String getIconUrl() {
        return cursor.getString(iconColumn);
    }

    public long getId() {
        return cursor.getLong(idColumn);
    }

    /**
     * Same proportional formula as Program.getProgress, applied to the shifted times.
     */
    public int getProgress(long currentTime, int maxProgress) {
        long start = getStartTime();
        if (currentTime <= getStartTime())
            return 0;

        long end = getEndTime();
        if (currentTime >= end)
            return maxProgress;

        return (int) ((currentTime - start) * maxProgress / (end - start));
    }

    public long getStartTime() {
        return cursor.getLong(startTimeColumn) + timeShift;
    }


    public String getSubtitle() {
        return cursor.getString(subtitleColumn);
    }

    public String getTitle() {
        return cursor.getString(titleColumn);
    }

    public boolean moveTo(int position) {
        // Returns false instead of throwing when there is no cursor or it is closed.
        return cursor == null || cursor.isClosed() ? false : cursor.moveToPosition(position);
    }

    public void setTimeShift(long timeShift) {
        this.timeShift = timeShift;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;

        long lastEnd = 0;
        long firstStart = 0;
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            startTimeColumn = cursor.getColumnIndex("start_time");
            endTimeColumn = cursor.getColumnIndex("end_time");
            titleColumn = cursor.getColumnIndex("title");
            subtitleColumn = cursor.getColumnIndex("subtitle");
            descriptionColumn = cursor.getColumnIndex("description");
            iconColumn = cursor.getColumnIndex("icon");
            categoriesColumn = cursor.getColumnIndex("categories");

            // lastEnd comes from the last row's start, not its end. Both values use the timeShift
            // set at this moment, and a later setTimeShift does not recompute them.
            firstStart = this.cursor.moveToFirst() ? startOfDay(getStartTime()) : 0;
            if (this.cursor.moveToLast()) {
                lastEnd = startOfDay(getStartTime());
            }
        } else {
            idColumn = -1;
            startTimeColumn = -1;
            endTimeColumn = -1;
            titleColumn = -1;
            subtitleColumn = -1;
            descriptionColumn = -1;
            iconColumn = -1;
            categoriesColumn = -1;
            firstStart = 0;
        }

        this.firstStart = firstStart;
        this.lastEnd = lastEnd;
    }
}
