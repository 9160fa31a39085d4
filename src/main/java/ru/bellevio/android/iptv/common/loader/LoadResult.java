package ru.bellevio.android.iptv.common.loader;

/**
 * Outcome of a load: the target playlist id, whether no channels were written, and the update
 * flag, set when a refresh failed and the kept channels were never updated.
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

    public boolean isFailed() {
        return updateNeeded;
    }
}
