/*
 * Acts on a single emission: the first status it receives unregisters it, and each EPG url of the
 * owner that has no import status then gets a non-forced import queued for the playlist.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits for the first import status after the observer's start, then queues an import for each
 * known source that has no import yet.
 */
final class ImportStatusObserver implements Observer<ImportStatus> {
    private final TvgSourceObserver owner;
    private final LiveData<ImportStatus> liveData;
    private final TvgImportManager manager;
    private final long playlistId;

    ImportStatusObserver(TvgSourceObserver owner, LiveData liveData, TvgImportManager manager, long playlistId) {
        this.owner = owner;
        this.liveData = liveData;
        this.manager = manager;
        this.playlistId = playlistId;
    }

    @Override
    public void onChanged(ImportStatus status) {
        // Removed before anything else so later status changes queue nothing again.
        liveData.removeObserver(this);
        if (owner.tvgs == null) {
            return;
        }
        // Loops over a copy of the owner's list.
        List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>(owner.tvgs);
        for (PlaylistEntry entry : entries) {
            if (status == null || status.getByUrl(entry.url) == null) {
                manager.enqueueImport(playlistId, entry.url, false,
                        TvgRequestTracker.TvgUpdateCause.app_initialized_hack);
            }
        }
    }
}
