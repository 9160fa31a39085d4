/*
 * Background loader that decides whether a playlist must be re-imported. An import runs when
 * forced, when the update period has passed since update_time, or when the playlist has no
 * channels; it is carried out by a PlaylistImportLoader. Otherwise the loader keeps the stored
 * channels, refreshes EPG work and returns a non-empty result. Results and status strings reach
 * the listener through deliverData and deliverError until detachListener clears it.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import lib.iptv.data.provider.query.SelectionBuilder;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.EpgSources;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class PlaylistUpdateLoader extends DeliveringLoader {

    private boolean forceReload;
    private PlaylistListener listener;
    private final Playlist playlist;

    public PlaylistUpdateLoader(Context context, PlaylistListener listener, Playlist playlist) {
        super(context);
        this.listener = listener;
        this.playlist = playlist;
    }

    @Override
    public void deliverError(Object data) {
        String status = (String) data;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void deliverData(Object data) {
        LoadResult result = (LoadResult) data;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Nullable
    @Override
    public ImportResult loadInBackground() {
        String url = playlist.getUrl();
        long id = playlist.getId();

        // update_time stays 0 when the playlist row is missing, so the period check below treats
        // the playlist as due.
        long updateTime = 0;

        try (Cursor cursor = getContext().getContentResolver()
            .query(ProviderContract.getUris().playlistUri(playlist.getId()), new String[]{"update_time"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int updateIndex = cursor.getColumnIndex("update_time");
                updateTime = cursor.getLong(updateIndex);
            }
        }

        long now = System.currentTimeMillis();
        // Example: an update_time of 1,000 and a period of 500 sum to 1,500, so any now above
        // 1,500 needs an update.
        boolean needUpdate = updateTime + AppPreferences
            .getInstance(getContext()).getPlaylistUpdatePeriod() < now;

        boolean reload = true;
        if (!forceReload && !needUpdate) {
            // no forceReload and no timeout: reload only if there are no channels
            SelectionBuilder builder = new SelectionBuilder();
            builder.addClause("playlist_id=?", String.valueOf(id));

            try (Cursor cursor = getContext().getContentResolver().query(
                ProviderContract.getUris().channelsUri(),
                new String[]{"_id"},
                builder.getSelection(),
                builder.getSelectionArgs(),
                "channels._id LIMIT 1")) {
                // A null cursor counts as no channels and triggers a reload.
                reload = cursor == null || cursor.getCount() == 0;
            }
        }

        if (!reload) {
            // Neither empty nor failed: the channels already stored are kept as they are.
            LoadResult result = new LoadResult(id, false, false);
            // EPG work is refreshed only when this playlist is the last one used.
            TvgImportManager.getInstance(getContext()).refreshIfCurrent(
                id,
                url,
                false,
                TvgRequestTracker.TvgUpdateCause.update_playlist_success
            );
            EpgSources.refreshUrls(getContext(), id);
            return new ImportResult(result, null);
        }

        PlaylistImportLoader loader = new PlaylistImportLoader(
            getContext(),
            listener,
            playlist,
            new LoaderAdapter(this),
            new LoaderStopCheck(this));

        loader.setCancelled(forceReload);

        return loader.load();
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void detachListener(PlaylistListener listener) {
        // Clears whichever listener is attached, whatever the argument, so later deliveries are
        // dropped.
        this.listener = null;
    }
}
