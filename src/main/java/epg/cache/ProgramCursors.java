/*
 * Supplies the guide with programmes where real data is thin. getProgramAt falls back to a
 * one-hour placeholder around the requested time. withPlaceholders copies a program Cursor into a
 * MatrixCursor and fills every gap with placeholder rows of at most one hour. Both act only when
 * hasEpg finds resolved catch-up options with a positive day count and a type other than Xtream
 * Codes.
 */
package epg.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.playlist.Channel;

import java.util.Calendar;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;

public class ProgramCursors {

    private static long alignToHour(long time, Program p) {
        // Returns the next whole hour strictly after time: both 10:20 and 10:00 give 11:00.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time + DateUtils.HOUR_IN_MILLIS);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean hasEpg(@NonNull Playlist playlist, @Nullable CatchupSettings options) {
        options = CatchupUtils.resolveOptions(playlist, options);
        return options != null
                && options.getType() != CatchupType.XTREAM_CODES
                && options.getDays() > 0;
    }

    public static Program getProgramAt(
            CurrentProgram tvgCache,
            Playlist playlist, ChannelOptions options,
            long time, Context context) {
        // With a cache present the lookup goes ahead even without EPG support; without a cache,
        // missing EPG support yields null.
        if (tvgCache == null && !hasEpg(playlist, options.getCatchupSettings())) {
            return null;
        }

        if (tvgCache != null) {
            tvgCache.update(time);
            Program program = tvgCache.getCurrent();
            if (program != null)
                return program;
        }

        Program p = Program.createPlaceholder(context);
        p.setDurationDays(CatchupUtils.resolveOptions(playlist, options.getCatchupSettings()));

        // Example: time 10:20 gives a placeholder from 10:00 to 11:00, and its start also serves
        // as its id.
        long end = alignToHour(time, p);
        long start = end - DateUtils.HOUR_IN_MILLIS;
        return new Program(start, end, p.getTitle(), start);
    }

    public static Cursor withPlaceholders(
            Cursor cursor,
            Channel channel,
            Program placeholder) {

        if (cursor == null) {
            return null;
        }

        Playlist playlist = App.getInstance().getPlaylist();
        if (playlist == null || !hasEpg(playlist, channel.getSource())) {
            // The input cursor is returned as is and left open here; only the merge path below
            // closes it.
            return cursor;
        }

        placeholder.setDurationDays(CatchupUtils.resolveOptions(playlist, channel.getSource()));
        // Coverage spans from the placeholder's shifted start, pulled back by the catch-up days,
        // to its end.
        long startAt = placeholder.getStartTime();
        long endAt = placeholder.getEndTime();

        try {
            String columns[] = cursor.getColumnNames();
            MatrixCursor newCursor = new MatrixCursor(columns);
            int length = columns.length;

            long time = startAt;
            int pos = 0;
            // stop when the placeholder range is covered and all rows are copied
            while (time < endAt || pos < cursor.getCount()) {
                long to;
                boolean moved = cursor.moveToPosition(pos);
                if (moved) {
                    pos += 1;
                    to = cursor.getLong(cursor.getColumnIndex("start_time"));
                } else {
                    to = endAt;
                }

                // fill the gap before the next program with hourly placeholders
                while (time < to) {
                    // Only the first placeholder is rounded down to the hour. With startAt 09:40
                    // and the first programme at 10:30, the rows are 09:00-10:00 and 10:00-10:30.
                    if (time == startAt) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(time);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        time = c.getTimeInMillis();
                    }
                    // Each placeholder ends at the next whole hour or at the next programme's
                    // start, whichever comes first.
                    long alignTime = Math.min(alignToHour(time, placeholder), to);

                    Object[] row = new Object[length];
                    for (int j = 0; j < length; j++) {
                        switch (columns[j]) {
                            case "start_time":
                                row[j] = time;
                                break;
                            case "end_time":
                                row[j] = alignTime;
                                break;
                            case "title":
                                row[j] = placeholder.getTitle();
                                break;
                            case "_id":
                                // The start time doubles as _id, so placeholder ids follow their
                                // times.
                                row[j] = time;
                                break;
                            default:
                                row[j] = null;
                                break;
                        }
                    }
                    newCursor.addRow(row);

                    time = alignTime;
                }

                if (moved) {
                    Object[] row = new Object[length];
                    for (int j = 0; j < length; j++) {
                        switch (columns[j]) {
                            case "start_time":
                            case "end_time":
                            case "_id":
                                // Time and id columns are copied as longs and every other column
                                // as text, so other numeric columns become strings.
                                row[j] = cursor.getLong(j);
                                break;
                            default:
                                row[j] = cursor.getString(j);
                                break;
                        }
                    }
                    newCursor.addRow(row);

                    // Because filling resumes from this row's end, overlapping programmes get no
                    // placeholder, and gaps between rows past endAt are still filled.
                    time = cursor.getLong(cursor.getColumnIndex("end_time"));
                }
            }

            return newCursor;
        } finally {
            // The source cursor is closed even if copying throws; callers work only with the
            // returned MatrixCursor.
            cursor.close();
        }
    }
}
