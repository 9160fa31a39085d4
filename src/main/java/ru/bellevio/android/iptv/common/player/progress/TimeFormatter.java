/*
 * Formats millisecond durations as MM:SS, or H:MM:SS once an hour is reached. An optional sign can
 * be added, and formatElapsed gives the time between a start and an elapsed moment. A single
 * StringBuilder backs the Formatter and is cleared before each format, so an instance must not be
 * shared across threads.
 */
package ru.bellevio.android.iptv.common.player.progress;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {

    private final StringBuilder builder = new StringBuilder();
    private final Formatter formatter =
            new Formatter(builder, Locale.getDefault());

    // Format time passed from start to elapsed, or 00:00 if start is unset or later than elapsed
    public String formatElapsed(long elapsed, long start) {
        final long diff = elapsed - start;
        // A zero start counts as unset. Both that case and an elapsed time before the start give
        // "00:00".
        if (start == 0 || diff < 0) {
            builder.setLength(0);
            final int minutes = 0;
            final int seconds = 0;
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        } else {
            return formatTime(elapsed - start);
        }
    }

    public String formatTime(long time) {
        return formatSignedTime(time, false);
    }

    // Format time in [H:]MM:SS
    public String formatSignedTime(long time, boolean forceSign) {
        boolean negative = false;
        if (time < 0) {
            negative = true;
            time = -time;
        }

        // Sub-second parts are dropped and hours do not wrap. For example, 3725000 ms is 3725 s,
        // which gives 1 h 2 min 5 s and "1:02:05". With a negative input that becomes "-1:02:05",
        // and 65000 with forceSign gives "+01:05".
        final int totalSeconds = (int)(time / 1000);

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        // The Formatter appends to the builder, so without this reset each result would still hold
        // the text of earlier calls.
        builder.setLength(0);

        String value = hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();

        if (negative) {
            value = "-" + value;
        } else if (forceSign) {
            value = "+" + value;
        }

        return value;
    }
}
