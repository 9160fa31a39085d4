package ru.bellevio.android.iptv.common.provider;

import OnlineTV.iptv.R;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.core.util.Supplier;

import java.util.ArrayList;
import java.util.List;

import lib.iptv.data.provider.query.SelectionBuilder;
import app.playlist.Channel;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.AsyncRunner;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelCursor;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

public class ChannelDbHelper {

    /**
     * Package-private tag used for the log and analytics error entries written by this helper.
     */
    static final String LOG_TAG = "a0";
    /**
     * Static, so tasks from every ChannelDbHelper instance share one runner; each *Async method,
     * the other execute-based setters and postSort queue their work here.
     */
    private static final AsyncRunner dbExecutor;
    /**
     * Holding the application context rather than the caller's keeps this helper from holding an
     * Activity alive; it serves strings, preferences and the queries in loadChannels and
     * saveChannel.
     */
    private final Context appContext;
    private final ContentResolver resolver;

    static {
        new HandlerThread("DbHelperThread").start();
        dbExecutor = new AsyncRunner();
    }

    public ChannelDbHelper(Context context) {
        appContext = context.getApplicationContext();
        resolver = context.getContentResolver();
    }

    /** Returns the first channel of the supplied cursor, or null if it is empty or the query fails. */
    static ChannelOptions loadFirstChannel(Supplier supplier) {
        // The supplier must return a ChannelCursor; a failed query, a wrong type or a null cursor
        // (via the NullPointerException from moveToFirst) all end in the catch, and
        // try-with-resources closes the cursor after the first row is read.
        try (ChannelCursor cursor = (ChannelCursor) supplier.get()) {
            if (cursor.moveToFirst()) {
                return cursor.getChannel();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error query channels", e);
        }
        return null;
    }

    /**
     * Converts ids to the String[] form that SQLite selection arguments need, keeping their order:
     * {5, 12} becomes {"5", "12"}.
     */
    public static String[] toStringArray(long[] values) {
        String[] result = new String[values.length];

        for (int i = 0; i < values.length; ++i) {
            result[i] = String.valueOf(values[i]);
        }

        return result;
    }

    static void postSort(ChannelDbHelper dbHelper, final List entries, final Runnable callback, final boolean notifyChanges) {
        // The ApplyChannelsTask runs later on the shared runner, not on the caller's thread;
        // BatchBuilder.execute is the caller in this class.
        dbExecutor.execute(new ApplyChannelsTask(dbHelper, entries, notifyChanges, callback));
    }

    /**
     * Finds the reference for this channel url inside the playlist whose url is
     * favoritesPlaylistUrl, then deletes the reference and the channel row it points at; when no
     * reference matches, nothing is deleted.
     */
    private void removeFavorite(Channel favorite, String favoritesPlaylistUrl) {
        final Uri favoriteReferencesUri = ProviderContract.getUris().favoriteReferencesUri();
        long favoriteId;
        long playlistId;
        try (Cursor cur = resolver.query(favoriteReferencesUri,
                new String[] { "favorite_id", "playlist_id" }, "playlist_url=? AND "
                        + "channel_url=?",
                new String[] {favoritesPlaylistUrl, favorite.getUri()}, null)) {

            // Only the first matching row supplies the favorite and playlist ids.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                favoriteId = cur.getLong(cur.getColumnIndexOrThrow("favorite_id"));
                playlistId = cur.getLong(cur.getColumnIndexOrThrow("playlist_id"));
            } else {
                return;
            }
        }

        // The reference goes before the channel row, so no reference is left naming a deleted id;
        // this deletes every reference for the url in that playlist, while only the first match's
        // channel row is removed next.
        resolver.delete(
                favoriteReferencesUri,
                "playlist_id=? AND channel_url=?",
                new String[] {String.valueOf(playlistId), favorite.getUri()});

        resolver.delete(ProviderContract.getUris().channelsUri(), "_id=?", new String[]{String.valueOf(favoriteId)});
    }

    /**
     * Finds the category by title, inserting it with parental control off when absent, then makes
     * it the channel's category in channel_categories: an existing link to another category is
     * rewritten and a missing link is inserted.
     */
    private static void linkCategory(SQLiteDatabase db, long channelId, @NonNull String categoryName) {
        long categoryId;
        try (Cursor cur = db.query("categories",
                new String[]{"_id"},
                "title=?", new String[]{categoryName}, null, null, null)) {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                categoryId = cur.getLong(cur.getColumnIndexOrThrow("_id"));
            } else {
                final ContentValues categoryValues = new ContentValues();
                categoryValues.put("title", categoryName);
                categoryValues.put("parental_control", Integer.valueOf(0));
                categoryId = db.insertOrThrow("categories", null, categoryValues);
                // insertOrThrow already throws on a failed insert; this check also rejects a
                // non-positive row id so categoryId is always a real row.
                if (categoryId <= 0L) {
                    throw new SQLException("Failed to insert row into categories");
                }
            }
        }

        try (Cursor cur = db.query("channel_categories",
                new String[]{"category_id"},
                "channel_id=?", new String[]{String.valueOf(channelId)},
                null, null, null)) {

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                long cid = cur.getLong(cur.getColumnIndexOrThrow("category_id"));
                // The update selects on channel_id alone, so every link row of the channel ends up
                // pointing at categoryId, not just the first one read.
                if (cid != categoryId) {
                    final ContentValues cv = new ContentValues();
                    cv.put("category_id", Long.valueOf(categoryId));
                    db.update("channel_categories", cv, "channel_id=?", new String[]{String.valueOf(channelId)});
                }
            } else {
                final ContentValues categoryChannelValues = new ContentValues();
                categoryChannelValues.put("channel_id", Long.valueOf(channelId));
                categoryChannelValues.put("category_id", Long.valueOf(categoryId));
                if (db.insertOrThrow(
                        "channel_categories", null, categoryChannelValues) <= 0L) {
                    throw new SQLException("Failed to insert row into channel_categories values: "
                            + categoryChannelValues);
                }
            }
        }
    }

    /**
     * Records that channelId is the stored copy of channelUrl in the playlist whose url is
     * favoritesUrl. Returns without writing when no such playlist row exists; otherwise an
     * existing reference is repointed to channelId when it differs and a missing one is inserted.
     */
    private static void linkFavorite(SQLiteDatabase db, long channelId, String channelUrl, String favoritesUrl) {

        long playlistId;
        try (Cursor playlistCursor = db.query("playlists",
                new String[]{"_id"},
                "playlist_url=?",
                new String[]{favoritesUrl},
                null, null, null)) {
            if (playlistCursor != null && playlistCursor.getCount() > 0) {
                playlistCursor.moveToFirst();
                playlistId = playlistCursor.getLong(
                        playlistCursor.getColumnIndexOrThrow("_id"));
            } else {
                return;
            }
        }

        final String[] referenceArgs = {String.valueOf(playlistId), channelUrl};
        try (Cursor cur = db.query("favorite_references",
                new String[]{"favorite_id"},
                "playlist_id=? AND channel_url=?",
                referenceArgs, null, null, null)) {

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                long currentChannelId = cur.getLong(cur.getColumnIndexOrThrow("favorite_id"));
                if (currentChannelId != channelId) {
                    final ContentValues cv = new ContentValues();
                    cv.put("favorite_id", Long.valueOf(channelId));
                    db.update("favorite_references", cv, "playlist_id=? AND channel_url=?",
                            referenceArgs);
                }
            } else {
                final ContentValues categoryChannelValues = new ContentValues();
                categoryChannelValues.put("channel_url", channelUrl);
                categoryChannelValues.put("playlist_id", Long.valueOf(playlistId));
                categoryChannelValues.put("favorite_id", Long.valueOf(channelId));
                if (db.insertOrThrow(
                        "favorite_references", null, categoryChannelValues) <= 0L) {
                    throw new SQLException("Failed to insert row into channel_categories values: "
                            + categoryChannelValues);
                }
            }
        }
    }

    /**
     * Static upsert of a channel's favorite flag and optional position into the import/export
     * preferences endpoint, keyed by channel name when given and by url otherwise. Passing -1 as
     * sortId leaves sort_id out, so an update keeps the stored position.
     */
    public static void setFavorite(Context context, String channelName, String channelUrl,
                                   int favorite, int sortId) {
        final Uri channelPrefUri = ProviderContract.getUris().channelPreferencesImportExportUri();

        final ContentValues cv = new ContentValues();
        String where;
        String[] args = new String[0];

        if (channelName != null) {
            where = "channel_name=?";
            args = new String[]{channelName};
            cv.put("channel_name", channelName);
        } else if (channelUrl != null) {
            where = "channel_url=?";
            args = new String[]{channelUrl};
            cv.put("channel_url", channelUrl);
        } else {
            where = "";
        }

        cv.put("favorite", Integer.valueOf(favorite));
        if (sortId != -1) {
            cv.put("sort_id", Integer.valueOf(sortId));
        }

        // The insert runs only when the update matched no rows, so a second call for the same name
        // updates the row written by the first instead of inserting again.
        if (context.getContentResolver().update(channelPrefUri, cv, where, args) == 0) {
            context.getContentResolver().insert(channelPrefUri, cv);
        }
    }

    /**
     * Sets the flag on categories matched by title; the category's id form follows in
     * setParentalControlById.
     */
    public void setParentalControlByTitle(boolean parentalControl, String categoryTitle) {
        final ContentValues cv = new ContentValues();
        cv.put("parental_control", Boolean.valueOf(parentalControl));
        resolver.update(ProviderContract.getUris().categoriesUri(), cv, "title=?", new String[]{categoryTitle});
    }

    public void setParentalControlById(boolean parentalControl, long id) {
        final ContentValues cv = new ContentValues();
        cv.put("parental_control", Boolean.valueOf(parentalControl));
        resolver.update(ProviderContract.getUris().categoriesUri(), cv, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes the new name to recordings-endpoint rows whose channel_url matches, then runs the
     * callback on the same thread once the update has returned.
     */
    public void renameChannel(String url, String name, Runnable callback) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        resolver.update(ProviderContract.getUris().recordingsUri(), cv, "channel_url=?", new String[]{url});
        callback.run();
    }

    public ChannelCursor loadChannels(long categoryId, Page page, int numberRowId) {
        // The ChannelNumberQuery built from numberRowId is passed into the selection
        // ChannelCursor.createQuery builds for the category and page.
        SelectionBuilder query = ChannelCursor.createQuery(appContext, categoryId, page, null, new ChannelNumberQuery(numberRowId));
        Cursor cursor = appContext.getContentResolver().query(ProviderContract.getUris().channelsUri(), query.getProjection(),
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
        // The raw cursor is wrapped as returned; ContentResolver.query may return null, and the
        // wrapper receives that as is.
        return new ChannelCursor(appContext, cursor, page);
    }

    public ChannelCursor loadNearestChannel(long categoryId, Page page, int number, boolean ascending) {
        // Same query path as loadChannels, but the selection comes from a NearestChannelQuery
        // built from direction and number.
        SelectionBuilder query = ChannelCursor.createQuery(appContext, categoryId, page, null, new NearestChannelQuery(ascending, number));
        Cursor cursor = appContext.getContentResolver().query(ProviderContract.getUris().channelsUri(), query.getProjection(),
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
        return new ChannelCursor(appContext, cursor, page);
    }

    public void markRecentAsync(long playlistId, String channelUrl, String name) {
        // Like every method here that calls dbExecutor.execute, this only builds a task holding
        // this helper and the arguments and returns before any database work runs.
        dbExecutor.execute(new MarkRecentTask(this, playlistId, name, channelUrl));
    }

    public void addChannelsToCategory(final long[] channelIds, final long categoryId) {
        dbExecutor.execute(new SetCategoryTask(this, categoryId, channelIds));
    }

    public void setFavoriteAsync(String name, String url, boolean favorite) {
        dbExecutor.execute(new UpsertFavoriteTask(this, name, url, favorite));
    }

    /**
     * Runs synchronously. Each (channel options, category) pair in the request is either saved as
     * a favorite copy, collecting its row id, or removed; the request title serves as the
     * favorites playlist url. The returned list holds only the ids of successful saves, so a
     * removal request returns an empty list.
     */
    public List applyFavorites(ChannelsRecyclerAdapter.GlobalFavoriteRequest request) {
        ArrayList savedIds = new ArrayList<>();
        for (Pair pair : (List<Pair>) request.getItems()) {
            long channelId = ((ChannelOptions) pair.first).getChannelId();
            Channel channel = ((ChannelOptions) pair.first).toChannelInfo();
            String category = (String) pair.second;
            String playlistUrl = request.getTitle();
            boolean favorite = request.isFavorite();
            long savedId;
            try {
                if (favorite) {
                    savedId = saveChannel(channel, category, playlistUrl);
                } else {
                    // With no playlist url, the options' own channel id is taken as the favorite
                    // row, and its references and the row are deleted by id; otherwise
                    // removeFavorite finds the row through the url.
                    if (TextUtils.isEmpty(playlistUrl)) {
                        String[] args = {String.valueOf(channelId)};
                        resolver.delete(ProviderContract.getUris().favoriteReferencesUri(), "favorite_id=?", args);
                        resolver.delete(ProviderContract.getUris().channelsUri(), "_id=?", args);
                    } else {
                        removeFavorite(channel, playlistUrl);
                    }
                    savedId = -1L;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error set favorite for channel " + channelId);
                savedId = -1L;
            }
            // -1 marks both removals and failed saves, so neither adds an id.
            if (savedId != -1L) {
                savedIds.add(Long.valueOf(savedId));
            }
        }
        // The toast text depends only on the request's mode and is shown even when the item list
        // is empty.
        IptvUtils.showToast(appContext, request.isFavorite() ? R.string.favorites_added : R.string.favorites_removed, Toast.LENGTH_LONG);
        return savedIds;
    }

    public void updateLogoAsync(String channelName, Uri logoUri) {
        dbExecutor.execute(new DeleteUriTask(this, logoUri, channelName));
    }

    public void setParentalControlAsync(String channelName, boolean locked) {
        dbExecutor.execute(new SetParentalControlTask(this, locked, channelName));
    }

    public void updateAccessTime(@NonNull ChannelOptions channel, long time) {
        dbExecutor.execute(new UpdateItemTask(this, time, channel));
    }

    /**
     * field is used as the column name as given; the update keyed by url runs later on the shared
     * runner.
     */
    public void setSortField(String url, String field, int value) {
        ContentValues cv = new ContentValues();
        cv.put(field, Integer.valueOf(value));
        dbExecutor.execute(new UpdateRecordTask(this, cv, url));
    }

    public void setRecentFlag(long id, boolean recent) {
        dbExecutor.execute(new SetEnabledTask(this, recent, id));
    }

    public void setFavoriteByName(String name, boolean favorite) {
        dbExecutor.execute(new SetPlaylistHiddenTask(this, favorite, name));
    }

    public void renameEntryAsync(String name, String url, Runnable callback) {
        dbExecutor.execute(new RenameEntryTask(this, url, name, callback));
    }

    public void loadPageAsync(long categoryId, Page page, int position, Consumer consumer) {
        LoadPageTask task = new LoadPageTask(this, categoryId, page, position);
        // The LoadPageTask runs on the runner through SupplierCallable, and its result reaches
        // consumer through PlayerItemCallbackAdapter; the delivery thread is chosen by
        // AsyncRunner.callAndDeliver.
        dbExecutor.callAndDeliver(new SupplierCallable(task), new PlayerItemCallbackAdapter(consumer));
    }

    public void loadNearestChannelAsync(long categoryId, Page page, int number, boolean ascending, Consumer consumer) {
        NearestChannelTask task = new NearestChannelTask(this, categoryId, page, number, ascending);
        dbExecutor.callAndDeliver(new SupplierCallable(task), new PlayerItemCallbackAdapter(consumer));
    }

    public void clearRecentAsync() {
        dbExecutor.execute(new ClearRecentTask(this));
    }

    public void clearLogosAsync() {
        dbExecutor.execute(new ClearLogosTask(this));
    }

    /**
     * Reads the recording's url synchronously and, when found, queues deletion of that same row;
     * the url is returned before the delete runs, and a later call for the id returns null once it
     * has.
     */
    @Nullable
    public String getRecordingUrl(long id) {
        String[] args = new String[]{String.valueOf(id)};
        try (Cursor cursor = resolver.query(ProviderContract.getUris().recordingsUri(), new String[]{"url"}, "recordings._id=?", args, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String url = cursor.getString(0);
                dbExecutor.execute(new DeleteRowsTask(this, "recordings._id=?", args));
                return url;
            } else {
                return null;
            }
        }
    }

    /**
     * SQLite computes one past the highest sort_id; COALESCE turns the NULL from an empty table
     * into 0, so the first favorite gets 0 and a current maximum of 7 gives 8.
     */
    public int nextSortId() {
        try (Cursor cursor = resolver.query(ProviderContract.getUris().channelPreferencesUri(),
                new String[]{"COALESCE(MAX(sort_id)+1,0)"}, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                return cursor.getInt(0);
            }
        }
        return 0;
    }

    /**
     * Stores a copy of the channel in the favorites playlist, updating the row with the same url
     * there or appending it with the next number, then links it to category and to the favorites
     * reference when those are given. Returns the row id, or -1 when the id can't be read back or
     * the insert yields no uri.
     */
    public long saveChannel(Channel channel, @Nullable String category, String favoritesUrl) {
        ensureFavoritesPlaylist();
        ContentValues cv = new ContentValues();
        String url = channel.getUri();
        cv.put("url", url);
        cv.put("name", channel.getName());
        cv.put("logo", channel.getIcon());
        cv.put("tvg_id", channel.getTvgId());
        cv.put("tvg_name", channel.getTvgName());
        cv.put("tvg_shift", Integer.valueOf(channel.getTvgShift()));
        // The channel's getCategory value is what is stored as the user agent.
        String userAgent = channel.getCategory();
        // the default user agent is not stored per channel
        cv.put("http_user_agent", AppPreferences.getInstance(appContext).getUserAgent().equals(userAgent) ? null : userAgent);
        Uri channelsUri = ProviderContract.getUris().channelsUri();
        ContentResolver contentResolver = appContext.getContentResolver();
        long channelId;
        // -2 is the id of the favorites playlist
        if (contentResolver.update(channelsUri, cv, "url=? AND playlist_id=?", new String[]{url, String.valueOf(-2L)}) != 0) {
            // update reports a count, not an id, so the row is queried again to get its _id.
            try (Cursor cursor = contentResolver.query(channelsUri, new String[]{"_id"}, "url=? AND playlist_id=?",
                    new String[]{url, String.valueOf(-2L)}, null)) {
                if (cursor == null || cursor.getCount() <= 0) {
                    return -1L;
                }
                cursor.moveToFirst();
                channelId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
        } else {
            // Numbers continue after the highest in the favorites playlist: with numbers 1 to 4
            // the query returns 4 and the new row gets 5, and an empty playlist gives 1.
            cv.put("playlist_id", Long.valueOf(-2L));
            long lastNumber;
            // LIMIT is appended through the sort order argument so only the top row comes back.
            try (Cursor cursor = resolver.query(ProviderContract.getUris().channelsUri(), new String[]{"number"}, "playlist_id=?",
                    new String[]{String.valueOf(-2L)}, "number DESC LIMIT 1")) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    lastNumber = cursor.getInt(0);
                } else {
                    lastNumber = 0L;
                }
            }
            cv.put("number", Long.valueOf(lastNumber + 1L));
            Uri insertedUri = contentResolver.insert(channelsUri, cv);
            if (insertedUri == null) {
                return -1L;
            }
            channelId = ContentUris.parseId(insertedUri);
        }

        // The links are written into the provider's database directly, which depends on
        // getLocalContentProvider returning the IptvProvider of this process.
        try (ContentProviderClient client = resolver.acquireContentProviderClient(IptvProvider.getAuthority())) {
            SQLiteDatabase db = ((IptvProvider) client.getLocalContentProvider()).getWritableDb();
            if (category != null) {
                linkCategory(db, channelId, category);
            }
            if (favoritesUrl != null) {
                linkFavorite(db, channelId, url, favoritesUrl);
            }
        }
        return channelId;
    }

    public void loadPlaylists(Consumer onload) {
        // A FlushTask and a QueryTask carrying onload go to runInBackground; their order and
        // threads are decided by AsyncRunner.
        dbExecutor.runInBackground(new FlushTask(this), new QueryTask(this, onload));
    }

    /**
     * Does nothing when a playlist row with id -2 exists; otherwise inserts it. Any insert
     * exception is swallowed, so a concurrent insert of the same id still lets the method return
     * normally.
     */
    public void ensureFavoritesPlaylist() {
        final Uri playlistUri = ProviderContract.getUris().playlistsUri();
        try (Cursor cursor = resolver.query(playlistUri,
                new String[] {"_id"},
                "_id=?",
                new String[] {String.valueOf(-2L)},
                null)) {

            if (cursor != null && cursor.getCount() > 0) {
                return;
            }
        }

        final ContentValues favorites = new ContentValues();
        favorites.put("_id", Long.valueOf(-2L));
        favorites.put("playlist_url", "favorites://");
        favorites.put("name", appContext.getString(R.string.favorites));
        favorites.put("playlist_access_time", Long.valueOf(System.currentTimeMillis()));
        try {
            resolver.insert(playlistUri, favorites);
        } catch (Exception ignored) {}
    }

    public void addRecordingAsync(@NonNull ChannelOptions channel, long startTime, @NonNull String url) {
        dbExecutor.execute(new SaveItemTask(this, channel, startTime, url));
    }

    /**
     * A null selection matches every preference row, so all recent counters reset to 0.
     */
    public void clearRecent() {
        ContentValues cv = new ContentValues();
        cv.put("recent", Integer.valueOf(0));
        resolver.update(ProviderContract.getUris().channelPreferencesUri(), cv, null, null);
    }

    /**
     * Stored logo uris are cleared before the icon files are deleted, so no row is left naming a
     * removed file.
     */
    public void clearLogos() {
        ContentValues cv = new ContentValues();
        cv.put("logo_uri", (String) null);
        resolver.update(ProviderContract.getUris().channelPreferencesUri(), cv, null, null);
        FileUtils.clearChannelIcons(appContext);
    }

    public void deleteRecordings(String selection, String[] selectionArgs) {
        resolver.delete(ProviderContract.getUris().recordingsUri(), selection, selectionArgs);
    }

    /**
     * Builds the favorites playlist in memory with the same id and url that
     * ensureFavoritesPlaylist writes and passes it to the consumer synchronously, without a query.
     */
    public void provideFavoritesPlaylist(Consumer consumer) {
        Playlist playlist = new Playlist(-2L, "favorites://", appContext.getString(R.string.favorites), new String[0], null);
        consumer.accept(playlist);
    }

    public void insertRecording(ChannelOptions channel, long startTime, String url) {
        ContentValues cv = new ContentValues();
        cv.put("channel_name", channel.getName());
        cv.put("channel_url", channel.getDbUrl());
        cv.put("start_time", Long.valueOf(startTime));
        // end_time 0 marks the recording as open; setRecordingEndTime later finds it by channel
        // name and this 0.
        cv.put("end_time", Long.valueOf(0L));
        cv.put("url", url);
        resolver.insert(ProviderContract.getUris().recordingsUri(), cv);
    }

    /**
     * Reads the first column of the first row the recent endpoint returns for the playlist and
     * stores that value plus one as the recent counter of the preference row matching url and
     * name: a value of 3 gives 4. Only an existing row is updated; no insert follows.
     */
    public void markRecent(long playlistId, String name, String url) {
        final Uri prefsUri = ProviderContract.getUris().channelPreferencesUri();
        final ContentValues cv = new ContentValues();
        long recent = 0;
        final Uri recentUri = ProviderContract.getUris().recentUri();
        try (Cursor c = resolver.query(recentUri, null, "playlist_id=?",
                new String[]{String.valueOf(playlistId)}, null)) {
            if (c != null) {
                c.moveToFirst();
                recent = c.getInt(0);
            }
        }

        cv.put("recent", Long.valueOf(recent + 1L));
        cv.put("channel_name", name);
        cv.put("channel_url", url);

        resolver.update(prefsUri, cv, "channel_url=? AND channel_name=?",
                new String[]{url, name});
    }

    /**
     * Writes channel_categories directly through the in-process provider's database, then notifies
     * observers of the channels and categories uris, since raw SQLiteDatabase writes do not notify
     * observers by themselves.
     */
    public void setCategory(long category, long[] channelIds) {

        ContentProviderClient client = appContext.getContentResolver().acquireContentProviderClient(
                IptvProvider.getAuthority());
        IptvProvider provider = (IptvProvider) client.getLocalContentProvider();
        SQLiteDatabase db = provider.getWritableDb();

        // -1 means no category: every link of the given ids is removed in one DELETE, with one
        // placeholder per id bound to toStringArray's values.
        if (category == -1L) {
            db.delete("channel_categories",
                    "channel_id IN (" + IptvUtils.placeholders(channelIds.length) + ")",
                    toStringArray(channelIds));
        } else {
            // Otherwise each channel's link is updated, and a link is inserted only when none
            // existed.
            for (long channelId : channelIds) {
                final ContentValues cv = new ContentValues();
                cv.put("category_id", Long.valueOf(category));
                if (db.update("channel_categories", cv, "channel_id=?",
                        new String[] {String.valueOf(channelId)}) == 0) {
                    cv.put("channel_id", Long.valueOf(channelId));
                    db.insert("channel_categories", null, cv);
                }
            }
        }
        client.close();

        resolver.notifyChange(ProviderContract.getUris().channelsUri(), null);
        resolver.notifyChange(ProviderContract.getUris().categoriesUri(), null);
    }

    /**
     * Upsert keyed on both name and url. sort_id is set only when marking a favorite, from
     * nextSortId so the channel goes after all sorted ones; unmarking leaves any old sort_id in
     * place.
     */
    public void upsertFavorite(String channelName, String channelUrl, boolean favorite) {
        final ContentValues cv = new ContentValues();
        cv.put("channel_name", channelName);
        cv.put("channel_url", channelUrl);
        cv.put("favorite", Boolean.valueOf(favorite));
        if (favorite) {
            cv.put("sort_id", Integer.valueOf(nextSortId()));
        }

        final Uri channelPrefUri = ProviderContract.getUris().channelPreferencesUri();
        if (resolver.update(channelPrefUri, cv, "channel_name=? and channel_url=?", new String[]{channelName, channelUrl}) == 0) {
            resolver.insert(channelPrefUri, cv);
        }
    }

    public void setLogo(Uri logoUri, String channelName) {
        final ContentValues cv = new ContentValues();
        cv.put("logo_uri", logoUri.toString());
        final Uri channelPrefUri = ProviderContract.getUris().channelPreferencesUri();
        // channel_name is added only for the insert, since the update already selects by it.
        if (resolver.update(channelPrefUri, cv, "channel_name=?", new String[]{channelName}) == 0) {
            cv.put("channel_name", channelName);
            resolver.insert(channelPrefUri, cv);
        }
    }

    public void setParentalControlByName(boolean parentalControl, String channelName) {
        final ContentValues cv = new ContentValues();
        cv.put("parental_control", Boolean.valueOf(parentalControl));
        final Uri channelsPrefUri = ProviderContract.getUris().channelPreferencesUri();
        if (resolver.update(channelsPrefUri, cv, "channel_name=?", new String[]{channelName}) == 0) {
            cv.put("channel_name", channelName);
            resolver.insert(channelsPrefUri, cv);
        }
    }

    /**
     * Sets the end time on every open recording (end_time 0) with the channel's name.
     */
    public void setRecordingEndTime(long endTime, ChannelOptions channel) {
        final ContentValues cv = new ContentValues();
        cv.put("end_time", Long.valueOf(endTime));

        resolver.update(ProviderContract.getUris().recordingsUri(),
                cv,
                "channel_name=? AND end_time=?",
                new String[] { channel.getName(), "0"});
    }

    /**
     * First updates sort_id on each (name, url) preference row in one batch, then inserts rows for
     * entries that matched nothing and, when updatePlaylist is set, renumbers the matching
     * channels of the favorites playlist in a second batch. Errors are logged, and the callback
     * runs either way.
     */
    public void sortChannels(List sortList, boolean updatePlaylist, Runnable callback) {

        final Uri channelPrefUri = ProviderContract.getUris().channelPreferencesUri();
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (ChannelSortEntry entry : (List<ChannelSortEntry>) sortList) {
            batchOperations.add(ContentProviderOperation.newUpdate(channelPrefUri)
                    .withSelection("channel_name=? AND channel_url=?", new String[]{entry.name, entry.url})
                    .withValue("sort_id", Integer.valueOf(entry.sortId))
                    .build());
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch(IptvProvider.getAuthority(), batchOperations);

            // insert preferences for channels that had no row to update
            batchOperations.clear();
            // results line up with sortList by index because the first batch holds exactly one
            // operation per entry, in list order.
            for (int i = 0; i < results.length; i++) {
                Integer res = results[i].count;
                if (res == null || res.intValue() == 0) {

                    ChannelSortEntry entry = (ChannelSortEntry) sortList.get(i);

                    batchOperations.add(ContentProviderOperation.newInsert(channelPrefUri)
                            .withValue("channel_name", entry.name)
                            .withValue("channel_url", entry.url)
                            .withValue("sort_id", Integer.valueOf(entry.sortId))
                            .build());
                }
            }

            if (updatePlaylist) {
                for (ChannelSortEntry entry : (List<ChannelSortEntry>) sortList) {
                    // number is sortId plus one: sortId 0 becomes number 1, sortId 4 becomes 5.
                    batchOperations.add(ContentProviderOperation.newUpdate(ProviderContract.getUris().channelsUri())
                            .withSelection("name=? AND url=? AND playlist_id=?",
                                    new String[]{entry.name, entry.url, String.valueOf(-2L)})
                            .withValue("number", Integer.valueOf(entry.sortId + 1))
                            .build());
                }
            }

            // The second batch is skipped when every update matched and no renumbering was asked
            // for.
            if (batchOperations.size() > 0) {
                resolver.applyBatch(IptvProvider.getAuthority(), batchOperations);
            }

        } catch (Exception e) {
            Analytics.getInstance().logError(LOG_TAG, "Error sort channels", e);
        }

        // The callback runs on the calling thread after both batches, whether or not they failed.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * url is put into the caller's ContentValues only for the insert, so the object passed in is
     * changed.
     */
    public void upsertPlaylistByUrl(ContentValues values, String url) {
        Uri uri = ProviderContract.getUris().videoPreferencesUri();
        if (resolver.update(uri, values, "url=?", new String[]{url}) == 0) {
            values.put("url", url);
            resolver.insert(uri, values);
        }
    }

    /**
     * Non-static so execute can hand its enclosing helper to postSort; the entries list itself is
     * passed on, not a copy.
     */
    public class BatchBuilder {

        private final List entries = new ArrayList<>();
        private boolean notifyChanges;
        private Runnable callback;

        public void add(String name, String url, int sortId) {
            entries.add(new ChannelSortEntry(name, url, sortId));
        }

        public void execute() {
            ChannelDbHelper.postSort(ChannelDbHelper.this, entries, callback, notifyChanges);
        }

        public BatchBuilder setCallback(Runnable callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Unlike setCallback this returns nothing, so it can't be chained.
         */
        public void setNotifyChanges(boolean notifyChanges) {
            this.notifyChanges = notifyChanges;
        }
    }

    /**
     * Names a preference row by channel name and url, together with its target sort position.
     */
    private static class ChannelSortEntry {

        final String name;
        final String url;
        final int sortId;

        ChannelSortEntry(String name, String url, int sortId) {
            this.name = name;
            this.url = url;
            this.sortId = sortId;
        }
    }
}
