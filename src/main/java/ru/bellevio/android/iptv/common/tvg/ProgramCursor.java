/*
 * Empty in-memory cursor whose rows follow a fixed nine-column program layout, from _id through
 * icon, for callers to fill with addRow.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.database.MatrixCursor;

public class ProgramCursor extends MatrixCursor {
    private static final String[] COLUMNS = {
        "_id",
        "channel_id",
        "start_time",
        "end_time",
        "title",
        "subtitle",
        "description",
        "categories",
        "icon"
    };

    public ProgramCursor() {
        super(COLUMNS);
    }
}
