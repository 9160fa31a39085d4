/*
 * Runnable that passes a prepared ContentValues and a name to ChannelDbHelper.upsertPlaylistByUrl.
 * The values are stored as given and read only when run executes.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentValues;

public final class UpdateRecordTask implements Runnable {
    public final ChannelDbHelper owner;
    public final ContentValues values;
    public final String name;

    public UpdateRecordTask(ChannelDbHelper owner, ContentValues values, String name) {

        this.owner = owner;
        this.values = values;
        this.name = name;
    }

    @Override
    public final void run() {
        owner.upsertPlaylistByUrl(values, name);
    }
}
