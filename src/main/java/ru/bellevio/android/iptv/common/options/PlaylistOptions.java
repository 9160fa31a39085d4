package ru.bellevio.android.iptv.common.options;

import android.database.Cursor;

import app.catchup.CatchupSettings;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;

/**
 * Options stored with a playlist row.
 */
public class PlaylistOptions {

    private final CatchupSettings catchupSettings;

    public PlaylistOptions(CatchupSettings catchupSettings) {
        this.catchupSettings = catchupSettings;
    }

    /**
     * Reads the options of the playlist row the cursor stands on.
     */
    public static PlaylistOptions fromDatabase(Cursor cursor) {
        return new PlaylistOptions(CatchupUtils.fromDatabase(cursor));
    }

    public CatchupSettings getCatchupSettings() {
        return catchupSettings;
    }
}
