/*
 * Records playlists in the playlists table through the ContentResolver and keeps the last opened
 * URL in AppPreferences. addRecentPlaylist writes the preference at once, then on a new thread
 * updates the row with the same URL or inserts one, and finally trims the history to a size limit.
 * Deletes and edits by row id also run on their own threads and return nothing to the caller. The
 * URI of the playlists table is read from ProviderContract.uris during construction, so that field
 * must already be set.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.List;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import app.catchup.CatchupSettings;
import app.util.StringUtils;

/**
 * Saves recent playlists through the content provider and keeps the last playlist URL in preferences.
 */
public class PlaylistRepository{

    private static PlaylistRepository instance;

    private final String tag = PlaylistRepository.class.getSimpleName();
    private final Uri playlistsUri;
    private final ContentResolver resolver;

    private Context context;

    private PlaylistRepository(Context context) {
        this.context = context;
        playlistsUri = ProviderContract.uris.playlistsUri();
        resolver = context.getContentResolver();
    }

    public static PlaylistRepository getInstance(Context context) {

        // The first caller's application context is the one kept, and it is used for every later
        // call.
        if (instance == null)
            instance = new PlaylistRepository(context.getApplicationContext());

        return instance;
    }

    /**
     * Tries an update matched on playlist_url first; when no row matched, it inserts. It returns
     * the new row id only after an insert. It returns null when an existing row was updated, when
     * the insert returns no Uri, when the id is not numeric, or when a RuntimeException was
     * logged.
     */
    static Long insertRecentPlaylist(PlaylistRepository playlistRepository, Playlist playlist, int recentItemsLimit) {
        try {
            String key = playlist.getUrl();
            String name = playlist.getName();
            ContentValues values = new ContentValues();

            values.put("playlist_url", key);
            if (!StringUtils.isEmpty(name)) {
                values.put("name", name);
            }

            CatchupSettings catchupSettings = playlist.getCatchupSettings();
            Integer catchupDays;
            if (catchupSettings != null) {
                values.put("catchup_type", catchupSettings.getType().getCode());
                values.put("catchup_template", catchupSettings.getTemplate());
                catchupDays = catchupSettings.getDays();
            } else {
                // Null values are written explicitly so that an update clears catchup settings
                // left over from an earlier save.
                values.put("catchup_type", (Integer)null);
                values.put("catchup_template", (String)null);
                catchupDays = 0;
            }

            values.put("catchup_days", catchupDays);

            // truncateHistory ranks rows by this access time, so saving a playlist makes it the
            // newest entry.
            values.put("playlist_access_time", System.currentTimeMillis());

            if (playlistRepository.resolver.update(playlistRepository.playlistsUri,
                    values, "playlist_url=?", new String[] {playlist.getUrl()}) == 0) {

                Uri uri = playlistRepository.resolver.insert(playlistRepository.playlistsUri, values);
                if (uri != null) {
                    List<String> pathSegments = uri.getPathSegments();
                    // The id is the last path segment: a Uri ending in playlists/42 gives 42.
                    String strId = pathSegments.get(pathSegments.size() - 1);
                    Long id = null;
                    try {
                        id = Long.parseLong(strId);
                    } catch (Exception ignored) {
                    }
                    return id;
                }
            }
        } catch (RuntimeException e) {
            Analytics.getInstance().logError(playlistRepository.tag, "saveRecentPlaylist failed", e);
        } finally {
            // Trimming runs after every attempt, including failed ones and updates of an existing
            // row.
            playlistRepository.truncateHistory(recentItemsLimit);
        }
        return null;
    }

    public static String getDisplayName(String url, String name) {
        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        final Uri uri = Uri.parse(url);
        final String path = uri.getLastPathSegment();
        if (!StringUtils.isEmpty(path)) {
            return path;
        }

        final String host = uri.getHost();
        return host == null ? "" : host;
    }

    public void deletePlaylist(long id) {
        // Deleting the row fires the playlists_delete trigger, which also removes its channels and
        // guide sources unless the id is -2.
        new Thread("deletePlaylist") {
            public void run() {
                Uri uri = ContentUris.withAppendedId(playlistsUri, id);
                resolver.delete(uri, null, null);
            }
        }.start();
    }

    public String getLastPlaylistUrl() {
        return AppPreferences.getInstance(context).getChannelsUrl();
    }

    public void addRecentPlaylist(Playlist playlist, int maxRows) {
        // A null playlist or URL clears the stored last URL and saves no row.
        if(playlist == null || playlist.getUrl() == null){
            setLastPlaylistUrl(null);
            return;
        }

        // The preference is written on the calling thread, before the database write that runs in
        // the background.
        setLastPlaylistUrl(playlist.getUrl());

        new Thread("saveRecentPlaylist") {
            public void run() {
                insertRecentPlaylist(PlaylistRepository.this, playlist, maxRows);
            }
        }.start();
    }

    public void setLastPlaylistUrl(String channelsUrl) {
        AppPreferences.getInstance(context).setChannelsUrl(channelsUrl);
    }

    /**
     * -1 keeps every row. A positive N deletes everything except the N most recently accessed
     * rows: with N = 10, LIMIT -1 OFFSET 10 selects rows 11 onward. 0 or any other negative value
     * gives a null selection, which deletes all rows.
     */
    public void truncateHistory (int saveRecent){
        if (saveRecent == -1) return;

        try {
            String selection;
            if (saveRecent > 0) {
                selection = "_id IN (SELECT _id FROM playlists ORDER BY playlist_access_time DESC LIMIT -1 OFFSET "
                        + saveRecent + ")";
            } else {
                selection = null;
            }
            resolver.delete(playlistsUri, selection, null);
        } catch (RuntimeException e) {
            Analytics.getInstance().logError(tag, "truncateHistory failed", e);
        }

    }

    public void updatePlaylist(final long id,
                               final Playlist playlist,
                               final boolean resetUpdateTime) {
        new Thread("updatePlaylist") {
            public void run() {
                Uri uri = ContentUris.withAppendedId(playlistsUri, id);

                ContentValues values = new ContentValues();
                values.put("playlist_url", playlist.getUrl());
                // The name is written even when it is null or empty, which clears it;
                // insertRecentPlaylist leaves out an empty name instead.
                values.put("name", playlist.getName());
                CatchupSettings catchupSettings = playlist.getCatchupSettings();
                if (catchupSettings != null) {
                    values.put("catchup_type", catchupSettings.getType().getCode());
                    values.put("catchup_template", catchupSettings.getTemplate());
                    values.put("catchup_days", catchupSettings.getDays());
                } else {
                    values.put("catchup_type", (Integer) null);
                    values.put("catchup_template", (String) null);
                    values.put("catchup_days", 0);
                }

                if (resetUpdateTime) {
                    values.put("update_time", 0);
                }

                resolver.update(uri, values, null, null);
            }
        }.start();
    }
}
