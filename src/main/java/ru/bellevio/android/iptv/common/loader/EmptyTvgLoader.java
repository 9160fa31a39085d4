/*
 * Loader that skips playlist parsing and only refreshes EPG source URLs for id -2. It returns a
 * LoadResult carrying that same id with both flags false and no error.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.bellevio.android.iptv.common.tvg.EpgSources;

public class EmptyTvgLoader extends PlaylistUpdateLoader {

    public EmptyTvgLoader(final Context context,
                          PlaylistListener listener, Playlist playlist) {
        super(context, listener, playlist);
    }

    @Nullable
    @Override
    public ImportResult loadInBackground() {
        EpgSources.refreshUrls(getContext(), -2L);
        return new ImportResult(new LoadResult(-2L, false, false), null);
    }
}
