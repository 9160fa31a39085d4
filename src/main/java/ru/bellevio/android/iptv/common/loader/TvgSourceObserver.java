/*
 * Watches the EPG source data through ContentObserver and keeps tvgs, the set of enabled TVG
 * sources last seen for the current playlist, in step with it. initialize, sync and syncManual all
 * run on one single-thread executor, so only that thread changes tvgs. queryChanges compares the
 * enabled sources with tvgs to find the added and removed ones. applyChanges stores the new set
 * and deletes the EPG cache of removed sources. sync and reloadAll then queue TVG imports through
 * TvgImportManager.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import epg.cache.EpgCache;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.loader.TvgRequestTracker.TvgUpdateCause;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.EpgSources;
import ru.bellevio.android.iptv.common.util.FileChooser;

class TvgSourceObserver extends ContentObserver {

    private static final String[] PROJECTION = new String[]{
            "_id",
            "url",
            "source",
            "playlist_id"};
    private static final String TAG = TvgSourceObserver.class.getSimpleName();
    private final Context context;
    /**
     * One worker thread runs initialization and every sync in submission order, so initialize
     * always completes before the first sync.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Null until initialize has run. Both queryChanges and syncManual treat null as "not
     * initialized yet".
     */
    Set tvgs;

    TvgSourceObserver(Context context) {
        // The Handler uses the looper of the thread that constructs the observer, and onChange
        // callbacks are delivered there.
        super(new Handler());
        this.context = context;
        executor.submit(new InitRunnable(this));
    }

    /**
     * Snapshot of one comparison: the playlist it was made for, the full new set of sources and
     * the removed entries. added holds URL strings, while removed holds PlaylistEntry objects.
     */
    private static class SyncResult {
        private final long playlistId;
        private final Set tvgs;

        /**
         * URLs of sources that are new for the current playlist.
         */
        private final List added;
        private final List removed;

        SyncResult(long playlistId, Set tvgs, List added, List removed) {
            this.playlistId = playlistId;
            this.tvgs = tvgs;
            this.added = added;
            this.removed = removed;
        }
    }

    /**
     * Commits the snapshot to tvgs before deleting the caches of removed sources, so later queries
     * compare against the new set.
     */
    private SyncResult applyChanges() {
        final SyncResult result = queryChanges();
        tvgs = result.tvgs;
        // Summary string is built but not used.
        new StringBuilder().append("New tvg: ").append(result.added).append(" Removed tvg: ").append(result.removed)
                .append(" All tvg: ").append(tvgs).toString();

        // Delete tvg cache for removed items.
        for (PlaylistEntry entry : (List<PlaylistEntry>) result.removed) {
            EpgCache.getInstance(context).removeSource(entry.url);
        }

        return result;
    }

    /**
     * Compares enabled sources for the current playlist against tvgs without changing tvgs. A
     * query failure is logged and keeps the previously known set, reporting no additions or
     * removals.
     */
    private SyncResult queryChanges() {
        // Returns -1 when there is no current playlist. The query still runs with that id.
        long playlistId = getPlaylistId(context);

        final List added = new ArrayList<>();
        final Set allTvgs = new LinkedHashSet<>();

        // Collect all sources and those newly added for the current playlist.
        try (final Cursor c = EpgSources.queryEnabled(context, playlistId, PROJECTION)) {
            if (c != null && c.getCount() > 0){
                final int iId = c.getColumnIndexOrThrow("_id");

                final int iUrl = c.getColumnIndexOrThrow("url");
                final int iSource = c.getColumnIndexOrThrow("source");
                final int iPlaylistId = c.getColumnIndexOrThrow("playlist_id");

                while (c.moveToNext()) {
                    PlaylistEntry source = new PlaylistEntry(
                            c.getLong(iId),
                            c.getString(iUrl),
                            c.getString(iSource),
                            c.isNull(iPlaylistId) ? null : c.getLong(iPlaylistId));
                    allTvgs.add(source);

                    // A source counts as added when it belongs to no playlist or to the current
                    // one and was not already in tvgs. Before initialization every matching source
                    // counts as added.
                    if ((source.playlistId == null || source.playlistId == playlistId) &&
                            (tvgs == null || !tvgs.contains(source))) {
                        added.add(source.url);
                    }
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().logError(TAG, "Error synchronizing sources", e);
            // On failure the old set is kept, or the partly filled new set if none exists yet, so
            // a failed query neither removes nor adds any source.
            return new SyncResult(playlistId, tvgs != null ? tvgs : allTvgs,
                    Collections.emptyList(), Collections.emptyList());
        }

        SyncResult result;
        // Removed entries are the old entries not present in the new set, matched by PlaylistEntry
        // equality. On the first query nothing is reported as removed.
        if (tvgs != null) {
            final List removed = new ArrayList<>(tvgs);
            removed.removeAll(allTvgs);
            result = new SyncResult(playlistId, allTvgs, added, removed);
        } else {
            result = new SyncResult(playlistId, allTvgs, added, Collections.emptyList());
        }
        return result;
    }

    /**
     * Resolves the last used playlist URL to its row id, but only among playlists with update_time
     * above zero. Returns -1 when there is no URL or no such row.
     */
    private static long getPlaylistId(Context context) {
        final String lastUrl = PlaylistRepository.getInstance(context).getLastPlaylistUrl();
        long id = -1L;
        if (lastUrl == null) {
            return id;
        }

        try (final Cursor cursor = context.getContentResolver().query(ProviderContract.getUris().playlistsUri(),
                new String[]{"_id"},
                "playlist_url=? AND update_time >0",
                new String[]{lastUrl},
                null)) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
        }
        return id;
    }

    public void initialize() {
        //Init tvgs
        final SyncResult result = queryChanges();
        tvgs = result.tvgs;
        // Summary string is built but not used.
        new StringBuilder().append("Initialized with tvgs ").append(tvgs).toString();
        // Observers are attached only when a playlist exists. observeForever is posted to the main
        // looper because this runs on the executor thread.
        if (result.playlistId != -1) {
            final TvgImportManager manager = TvgImportManager.getInstance(context);
            final LiveData status = manager.getImportStatus();
            // LiveData is observed on the main thread only.
            new Handler(Looper.getMainLooper()).post(() ->
                    status.observeForever(new ImportStatusObserver(this, status, manager, result.playlistId)));
        }
    }

    /**
     * URLs are refreshed only when something was added. Imports for each added URL are queued
     * without force, and only when a current playlist exists.
     */
    public void sync(){
        final SyncResult result = applyChanges();
        // New sources join the EPG lookups.
        if (!result.added.isEmpty()) {
            EpgSources.refreshUrls(context, result.playlistId);
        }

        if (result.playlistId != -1) {
            final TvgImportManager manager = TvgImportManager.getInstance(context);
            for (String url : (List<String>) result.added) {
                manager.enqueueImport(result.playlistId, url, false, TvgUpdateCause.tvg_changed);
            }
        }
    }

    /**
     * Does nothing before initialize has set tvgs or when no updated playlist is current.
     * Otherwise it forces a reload of every source with the manual cause.
     */
    public void syncManual(){
        if (tvgs != null) {
            long playlistId = getPlaylistId(context);
            if (playlistId != -1) {
                reloadAll(playlistId, true, TvgUpdateCause.manual);
            }
        }
    }

    void scheduleSync() {
        executor.submit(new ManualSyncRunnable(this));
    }

    /**
     * First applies pending changes, then reloads only if the current playlist is still the one
     * requested. Every entry in tvgs is queued for import, and entries with no playlist but a
     * source are also opened through FileChooser first.
     */
    void reloadAll(long newPlaylistId, boolean force, TvgUpdateCause cause) {
        SyncResult result = applyChanges();
        if (result.playlistId == newPlaylistId) {
            for (PlaylistEntry entry : (Set<PlaylistEntry>) tvgs) {
                if (entry.playlistId == null && entry.source != null) {
                    FileChooser.INSTANCE.openPlaylist(context, entry, true);
                }
                TvgImportManager.getInstance(context).enqueueImport(newPlaylistId,
                        entry.url, force, cause);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Runs on the handler thread and only queues a sync, so the database work happens on the
        // executor.
        executor.submit(new SourceSyncRunnable(this));
    }
}
