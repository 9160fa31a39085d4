/*
 * Builds the file path for a recording from the configured recordings folder and the command's
 * recording start time.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.Context;

import java.text.SimpleDateFormat;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class RecordingFiles {

    public static final int FLAGS = 0;

    private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static String buildRecordingPath(Context context, final PlayCommand command) {
        // The result has the form "<recordings path>/record-<yyyy-MM-dd-HH-mm-ss>.mp4". The
        // command must have a recording start time for the date to be formatted.
        String path = AppPreferences.getInstance(context).getRecordingsPath()
                + "/"
                + "record" + "-"
                + FILE_DATE_FORMAT.format(command.getRecordingStartTime()) + ".mp4";
        return path;
    }

}
