/*
 * Static helpers for the EPG source table behind the content provider. queryEnabled builds the
 * filter for enabled sources, refreshUrls reads their URLs through it and hands them to the EPG
 * cache, and saveSource updates or inserts a source keyed by URL.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import epg.cache.EpgCache;
import lib.iptv.data.provider.query.SelectionBuilder;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

/**
 * Utility class to work with EPG sources.
 */
public class EpgSources {

    // Passes the distinct URLs of the enabled sources to the EPG cache.
    public static void refreshUrls(@NonNull Context context, long playlistId) {
        String[] urls;

        EpgCache epgCache = EpgCache.getInstance(context);

        // A null cursor or one without rows leaves an empty array, so the cache is given no
        // sources; try-with-resources skips closing a null cursor.
        try (Cursor cursor = queryEnabled(context, playlistId, new String[]{"url"})) {
            if (cursor != null && cursor.getCount() != 0) {
                urls = new String[cursor.getCount()];
                int urlColumn = cursor.getColumnIndex("url");
                for (int i = 0; i < urls.length; i++) {
                    if (cursor.moveToNext()) {
                        urls[i] = cursor.getString(urlColumn);
                    }
                }
                // Removes duplicate URLs while keeping the query order, e.g. a, b, a becomes a, b.
                Set<String> result = new LinkedHashSet<>(Arrays.asList(urls));
                urls = result.toArray(new String[0]);
            } else {
                urls = new String[0];
            }
        }

        epgCache.setSources(urls);
    }


    /**
     * Always restricts to enabled=1 and sorts by type then _id; a playlistId of -1 selects only
     * type 2 sources, any other id also adds the sources whose playlist_id matches it.
     */
    public static Cursor queryEnabled(Context context, long playlistId, String[] projection) {
        SelectionBuilder sb = new SelectionBuilder();
        sb.add("enabled=1");

        if (playlistId != -1) {
            sb.addWithArgs("(type=? OR playlist_id=?)", new String[]{String.valueOf(2), String.valueOf(playlistId)});
        } else {
            sb.addWithArgs("type=?", new String[]{String.valueOf(2)});
        }

        return context.getContentResolver().query(
            ProviderContract.getUris().tvgSourcesUri(),
            projection,
            sb.getSelection(),
            sb.getSelectionArgs(),
            "type, _id");
    }

    public static void saveSource(Context context, @NonNull String url, @Nullable String name, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("source", name);
        values.put("type", 2);
        values.put("enabled", enabled);
        // Saved sources are type 2 and tied to no playlist, so queryEnabled returns them whatever
        // playlist id it is given.
        values.put("playlist_id", (Long) null);

        // The import manager follows the sources from now on, so the new source gets imported.
        TvgImportManager.getInstance(context);
        ContentResolver resolver = context.getContentResolver();
        // The URL acts as the key: an existing row with this URL is overwritten, and a row is
        // inserted only when no row matched.
        if (resolver.update(ProviderContract.getUris().tvgSourcesUri(),
                              values,
                              "url=?",
                              new String[]{url}) == 0) {
            resolver.insert(ProviderContract.getUris().tvgSourcesUri(), values);
        }

        IconLoader.getInstance(context).pauseRequests();
    }
}
