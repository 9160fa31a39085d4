package ru.bellevio.android.iptv.common.loader;

/**
 * Outcome of a load: the target playlist id, whether no channels were written, and the update
 * flag, which every shown caller sets to false.
 */
public class LoadResult {
    private final long playlistId;
    private final boolean empty;
    private final boolean updateNeeded;

    public LoadResult(long playlistId, boolean empty, boolean updateNeeded) {
        this.playlistId = playlistId;
        this.empty = empty;
        this.updateNeeded = updateNeeded;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }
}
