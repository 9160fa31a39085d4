/*
 * Runnable that passes a selection string and its arguments unchanged to
 * ChannelDbHelper.deleteRecordings when run.
 */
package ru.bellevio.android.iptv.common.provider;

public final class DeleteRowsTask implements Runnable {
    public final ChannelDbHelper owner;
    public final String selection;
    public final String[] selectionArgs;

    public DeleteRowsTask(ChannelDbHelper owner, String selection, String[] selectionArgs) {

        this.owner = owner;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public final void run() {
        owner.deleteRecordings(selection, selectionArgs);
    }
}
