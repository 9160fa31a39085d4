/*
 * Serves playlists, channels, categories, per-channel preferences, tvg sources, udp proxies,
 * recordings and favorite references to content resolver clients from the SQLite database opened
 * through DatabaseHelper. Each operation matches the URI against the routes registered in
 * onCreate, picks a table or join, rewrites the id and selection, runs the statement and calls
 * notifyChange so observers reload. When a write touches a preference table that is joined into
 * the channel view, the channel URI is notified as well. attachInfo must run first, because it
 * stores the authority statically and builds ProviderContract.uris, which onCreate and the
 * notifications read. Channel queries map client column names to joined SQL through projection
 * maps, and AppPreferences decides whether favorites match by channel name or by URL, which in
 * turn picks the preference table that is joined and written.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class IptvProvider extends ContentProvider {

    /**
     * URI codes from uriMatcher; onCreate registers every one of them, and query, insert, update,
     * delete and getType switch on them. Each '/#' id route takes the number after its list route,
     * so a new route needs both a code here and a registration in onCreate.
     */
    private static final int URI_TYPE_PLAYLISTS = 100;
    private static final int URI_TYPE_PLAYLIST_ID = 101;
    static final int URI_TYPE_TVG_URLS = 200;
    private static final int URI_TYPE_CHANNELS = 300;
    private static final int URI_TYPE_CHANNEL_ID = 301;
    private static final int URI_TYPE_CHANNEL_RECENT = 302;
    private static final int URI_TYPE_CATEGORIES = 400;
    private static final int URI_TYPE_CHANNEL_PREFERENCES = 500;
    private static final int URI_TYPE_CHANNEL_IMPORT_EXPORT = 501;
    private static final int URI_TYPE_VIDEO_PREFERENCES = 600;
    private static final int URI_TYPE_TVG_SOURCES = 1000;
    private static final int URI_TYPE_TVG_SOURCE_ID = 1001;
    private static final int URI_TYPE_UDP_PROXIES = 1100;
    private static final int URI_TYPE_UDP_PROXY_ID = 1101;
    private static final int URI_TYPE_PREFERENCES = 1200;
    private static final int URI_TYPE_RECORDINGS = 1300;
    private static final int URI_TYPE_FAVORITE_REFERENCES = 1400;

    /**
     * Projection map for channel queries: the key is the name clients project and filter on, and
     * the value is the SQL over the tables joined in query. Being a LinkedHashMap, a null
     * projection selects every value in insertion order; expandColumnAliases also reads it to
     * rewrite selection and sort text.
     */
    private static final Map channelProjection;

    /**
     * Characters that may sit just before an alias for expandColumnAliases to treat it as a
     * standalone word; the start of the string also counts. The raw Set holds boxed Characters and
     * contains(char) boxes its argument, so lookups match.
     */
    private static final Set selectionStartDelimiters =
            new HashSet<>(Arrays.asList(' ', '('));
    /**
     * Characters that may follow an alias; the end of the string also counts. Underscores and
     * letters are absent, so 'category' inside 'category_parental_control' is not taken as an
     * alias.
     */
    private static final Set selectionEndDelimiters =
            new HashSet<>(Arrays.asList(' ', ')', '=', '<', '>', ','));

    /**
     * Projection for the categories route; grouping by category makes channels_count the number of
     * channel links in each category.
     */
    private static final Map categoryProjection;

    static {
        // Plain channel columns come first; the rest name table aliases that only exist in the
        // join string built in query, so an entry added here needs its table joined there.
        channelProjection = new LinkedHashMap<>();
        putChannelColumns(channelProjection);
        channelProjection.put("codec", "video_preferences.codec");
        channelProjection.put("chromecast_codec", "video_preferences.chromecast_codec");
        channelProjection.put("aspect_ratio", "video_preferences.aspect_ratio");
        channelProjection.put("scale", "video_preferences.scale");
        channelProjection.put("audio_track", "video_preferences.audio_track");
        channelProjection.put("subtitles_track", "video_preferences.subtitles_track");
        // A logo_uri in the name-matched preference row wins; when that row or its logo_uri is
        // null, the playlist's channels.logo is used.
        channelProjection.put("logo", "IFNULL (channel_preferences_other.logo_uri,channels.logo) AS logo");
        channelProjection.put("parental_control", "channel_preferences_other.parental_control");
        channelProjection.put("favorite", "channel_preferences_favorites.favorite");
        channelProjection.put("sort_id", "channel_preferences_favorites.sort_id");
        channelProjection.put("category_parental_control",
                "categories.parental_control AS " + "category_parental_control");
        channelProjection.put("recent", "channel_preferences_favorites.recent");
        // An aggregate over the grouped rows, counting non-null channel URLs. Aggregates are not
        // allowed in WHERE, so query strips any recordings_count clause from the selection and
        // uses it only to switch to the recordings-based join.
        channelProjection.put("recordings_count", "COUNT(channels.url) AS recordings_count");
        channelProjection.put("favorite_id", "favorite_references.favorite_id");

        // Insertion order is the column order of a categories cursor queried with a null
        // projection.
        categoryProjection = new LinkedHashMap<>();
        categoryProjection.put("_id", "categories._id");
        categoryProjection.put("title", "categories.title");
        categoryProjection.put("parental_control", "categories.parental_control");
        categoryProjection.put("channels_count", "COUNT(channels._id) AS channels_count");
    }

    /**
     * Created in onCreate; query reads through getReadableDatabase and the write methods use
     * getWritableDatabase.
     */
    private DatabaseHelper dbHelper;
    private UriMatcher uriMatcher;
    /**
     * Static so other classes can read it through getAuthority; null until attachInfo runs, and
     * each attachInfo call overwrites it.
     */
    private static String authority = null;

    public static String getAuthority() {
        return authority;
    }

    /**
     * Scopes a statement to the row named by an id URI. For 'playlists/7' segment 1 is '7', so a
     * caller selection 'name=?' becomes '_id = 7 AND name=?' and a null selection becomes '_id =
     * 7'. It is only called for '/#' routes, so segment 1 exists and is numeric.
     */
    private static String buildIdSelection(String selection, Uri uri) {
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        if (selection != null)
            idSelection += (" AND " + selection);
        return idSelection;
    }

    /**
     * Replaces the first standalone occurrence of known column aliases in a clause
     * with their qualified expressions from the channel projection.
     */
    static String expandColumnAliases(String select) {
        // Null passes through, so query can pass both selection and sortOrder unconditionally.
        if (select == null)
            return null;

        // Only these aliases are rewritten. SQLiteQueryBuilder maps the projection but not WHERE
        // or ORDER BY text, and names such as favorite and playlist_id exist in more than one
        // joined table.
        String[] expandColumns = new String[]{
                "favorite",
                "sort_id",
                "parental_control",
                "category",
                "category_parental_control",
                "url",
                "recent",
                "playlist_id"
        };
        // Aliases are tried once each, in list order, and each search runs on the text as already
        // rewritten by earlier ones.
        for (String column : expandColumns) {
            String projection = ((String) channelProjection.get(column));
            if (projection == null)
                continue;

            // Drops the ' AS alias' suffix: 'categories.title AS category' is only valid as a
            // result column, so WHERE and ORDER BY get just 'categories.title'.
            int aliasIndex = projection.indexOf(" AS ");
            if (aliasIndex == -1)
                aliasIndex = projection.indexOf(" as ");

            if (aliasIndex != -1)
                projection = projection.substring(0, aliasIndex);

            // Only the first occurrence is checked. If it sits inside a longer word the alias is
            // skipped, and a second standalone occurrence is left as written.
            int columnIndex = select.indexOf(column);
            if (columnIndex == -1)
                continue;

            int columnLength = column.length();
            // Example: in 'channel_url=?' the alias url is found at index 8, after '_', which is
            // not a start delimiter, so the text is left alone.
            if (columnIndex != 0 && !selectionStartDelimiters.contains(select.charAt(columnIndex - 1)))
                continue;

            // In 'category_parental_control=0' the search for category stops here at '_', and the
            // later category_parental_control entry turns the text into
            // 'categories.parental_control=0'.
            if ((columnIndex + columnLength != select.length()) && !selectionEndDelimiters.contains(select.charAt(columnIndex + columnLength)))
                continue;

            // Worked example: 'favorite=1 AND category=?' becomes
            // 'channel_preferences_favorites.favorite=1 AND categories.title=?'.
            select = select.substring(0, columnIndex) + projection + select.substring(columnIndex + columnLength);
        }
        return select;
    }

    /**
     * Shared by channelProjection and the favorite-references map; 'category' needs the categories
     * join that both queries add.
     */
    private static void putChannelColumns(Map projection) {
        projection.put("_id", "channels._id");
        projection.put("playlist_id", "channels.playlist_id");
        projection.put("url", "channels.url");
        projection.put("number", "channels.number");
        projection.put("name", "channels.name");
        projection.put("tvg_id", "channels.tvg_id");
        projection.put("tvg_name", "channels.tvg_name");
        projection.put("tvg_shift", "channels.tvg_shift");
        projection.put("http_user_agent", "channels.http_user_agent");
        projection.put("catchup_type", "channels.catchup_type");
        projection.put("catchup_template", "channels.catchup_template");
        projection.put("catchup_days", "channels.catchup_days");
        projection.put("category", "categories.title AS category");
    }

    /**
     * Shared insert tail: insertOrThrow raises on a constraint failure instead of returning -1.
     * The new id is appended to the request URI, and that URI, plus the channel list when
     * notifyChannel is set, is notified. Example: id 12 inserted through playlists returns
     * playlists/12.
     */
    private Uri insertRow(SQLiteDatabase db, String table, Uri uri, ContentValues values, boolean notifyChannel) {
        long id = db.insertOrThrow(table, null, values);
        if (id > 0) {
            Uri result = ContentUris.withAppendedId(uri, id);
            ContentResolver resolver = getContext().getContentResolver();
            // The notification goes to the request URI, not to the id URI that is returned.
            resolver.notifyChange(uri, null);
            if (notifyChannel) {
                resolver.notifyChange(ProviderContract.uris.channelsUri(), null);
            }
            return result;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Writes made through this handle bypass the notifyChange calls in insert, update and delete.
     */
    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * The framework's ContentProvider.attachInfo calls onCreate, so the authority and
     * ProviderContract.uris are set before super is called. onCreate registers routes under
     * getAuthority(), and the notifications use ProviderContract.uris.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        ProviderContract.Uris uris = new ProviderContract.Uris(authority);
        ProviderContract.uris = uris;
        super.attachInfo(context, info);
    }

    /**
     * The base implementation calls insert once per ContentValues with no enclosing transaction,
     * so each row sends its own notifications.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    /**
     * Deletes from the table for the URI and returns the row count. Id routes add the row id to
     * the selection, while list routes pass the selection through, so a null selection empties the
     * table. Routes such as channels/#, categories and the channel preference routes throw
     * IllegalArgumentException.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String table;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);

        switch (type) {
            case URI_TYPE_PLAYLIST_ID:
                table = "playlists";
                selection = buildIdSelection(selection, uri);
                break;
            case URI_TYPE_TVG_SOURCE_ID:
                table = "tvg_sources";
                selection = buildIdSelection(selection, uri);
                break;
            case URI_TYPE_VIDEO_PREFERENCES:
                table = "video_preferences";
                break;
            case URI_TYPE_TVG_SOURCES:
                table = "tvg_sources";
                break;
            case URI_TYPE_CHANNELS:
                table = "channels";
                break;
            case URI_TYPE_UDP_PROXIES:
                table = "udp_proxies";
                break;
            case URI_TYPE_UDP_PROXY_ID:
                table = "udp_proxies";
                selection = buildIdSelection(selection, uri);
                break;
            case URI_TYPE_PLAYLISTS:
                table = "playlists";
                break;
            case URI_TYPE_FAVORITE_REFERENCES:
                table = "favorite_references";
                break;
            case URI_TYPE_RECORDINGS:
                table = "recordings";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // The request URI is notified even when nothing was deleted.
        int result = db.delete(table, selection, selectionArgs);
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        // Video preference rows feed the codec, aspect ratio, scale and track columns of the
        // channel projection, so channel observers reload when any are removed.
        if (type == URI_TYPE_VIDEO_PREFERENCES && result > 0) {
            resolver.notifyChange(ProviderContract.uris.channelsUri(), null);
        }
        return result;
    }

    /**
     * Routes without a case here, such as the preference routes, tvg sources and udp proxies,
     * throw UnsupportedOperationException instead of returning null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case URI_TYPE_PLAYLISTS:
                return "vnd.android.cursor.dir/vnd.iptv.playlist";
            case URI_TYPE_PLAYLIST_ID:
                return "vnd.android.cursor.item/vnd.iptv.playlist";
            case URI_TYPE_TVG_URLS:
                return "vnd.android.cursor.dir/vnd.iptv.tvg_url";
            case URI_TYPE_CHANNEL_ID:
                return "vnd.android.cursor.item/vnd.iptv.channel";
            case URI_TYPE_CHANNELS:
            case URI_TYPE_CHANNEL_RECENT:
                return "vnd.android.cursor.dir/vnd.iptv.channel";
            case URI_TYPE_CATEGORIES:
                return "vnd.android.cursor.dir/vnd.iptv.category";
            case URI_TYPE_PREFERENCES:
                return "vnd.android.cursor.dir/vnd.iptv.preferences";
            case URI_TYPE_RECORDINGS:
                return "vnd.android.cursor.dir/vnd.iptv.recordings";
            case URI_TYPE_FAVORITE_REFERENCES:
                // Favorite-reference rows are built from channel columns, so they share the
                // channel directory type.
                return "vnd.android.cursor.dir/vnd.iptv.channel";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts into the table for the URI and returns the new row URI. Id routes, categories and
     * the preferences route throw IllegalArgumentException. Channel preference values are split
     * across two tables; the other routes insert the values unchanged through insertRow.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;

        switch (uriType) {
            case URI_TYPE_PLAYLISTS:
                table = "playlists";
                break;
            case URI_TYPE_TVG_URLS:
                table = "tvg_urls";
                break;
            case URI_TYPE_VIDEO_PREFERENCES:
                table = "video_preferences";
                break;
            case URI_TYPE_CHANNEL_PREFERENCES: {
                Uri result = null;
                // At least one of channel_name and channel_url is expected; with neither, nothing
                // is inserted and null is returned.
                boolean nameFilled = values.get("channel_name") != null;
                boolean urlFilled = values.get("channel_url") != null;

                // A row keyed by url and a row keyed by name are stored in separate tables
                if (urlFilled) {
                    ContentValues urlValues = new ContentValues(values);
                    urlValues.remove("channel_name");

                    // When both keys are present, this insert skips the channel notification
                    // because the name insert below sends it.
                    result = insertRow(db, "channel_preferences_by_url", uri, urlValues, !nameFilled);
                }

                if (nameFilled) {
                    ContentValues nameValues = new ContentValues(values);
                    nameValues.remove("channel_url");

                    // Example: {channel_name:'News', channel_url:'u1', favorite:1} stores
                    // {channel_url, favorite} in the url table and {channel_name, favorite} in the
                    // name table, and returns the URI of the name row.
                    result = insertRow(db, "channel_preferences", uri, nameValues, true);
                }
                return result;
            }
            // Import rows carry one key: channel_url present selects the url table, otherwise the
            // name table; the values are inserted as given.
            case URI_TYPE_CHANNEL_IMPORT_EXPORT:
                table = values.get("channel_url") != null ? "channel_preferences_by_url" : "channel_preferences";
                break;
            case URI_TYPE_TVG_SOURCES:
                table = "tvg_sources";
                break;
            case URI_TYPE_UDP_PROXIES:
                table = "udp_proxies";
                break;
            case URI_TYPE_RECORDINGS:
                table = "recordings";
                break;
            case URI_TYPE_FAVORITE_REFERENCES:
                table = "favorite_references";
                break;
            case URI_TYPE_CHANNELS:
                table = "channels";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Both tables are joined into the channel projection, so a new row changes channel cursors
        // too.
        boolean notifyChannels = uriType == URI_TYPE_CHANNEL_IMPORT_EXPORT || uriType == URI_TYPE_VIDEO_PREFERENCES;
        return insertRow(db, table, uri, values, notifyChannels);
    }

    /**
     * Runs after attachInfo, so routes are registered under the stored authority. '#' matches only
     * a numeric segment, which lets the id routes read segment 1 as a row id.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DatabaseHelper(context);

        String authority = IptvProvider.getAuthority();
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "playlists", URI_TYPE_PLAYLISTS);
        matcher.addURI(authority, "playlists/#", URI_TYPE_PLAYLIST_ID);
        matcher.addURI(authority, "tvg_urls", URI_TYPE_TVG_URLS);
        matcher.addURI(authority, "channels", URI_TYPE_CHANNELS);
        matcher.addURI(authority, "channels/#", URI_TYPE_CHANNEL_ID);
        matcher.addURI(authority, "recent", URI_TYPE_CHANNEL_RECENT);
        matcher.addURI(authority, "categories", URI_TYPE_CATEGORIES);
        matcher.addURI(authority, "channel_preferences", URI_TYPE_CHANNEL_PREFERENCES);
        matcher.addURI(authority, "channel_preferences_import_export", URI_TYPE_CHANNEL_IMPORT_EXPORT);
        matcher.addURI(authority, "video_preferences", URI_TYPE_VIDEO_PREFERENCES);
        matcher.addURI(authority, "tvg_sources", URI_TYPE_TVG_SOURCES);
        matcher.addURI(authority, "tvg_sources/#", URI_TYPE_TVG_SOURCE_ID);
        matcher.addURI(authority, "udp_proxies", URI_TYPE_UDP_PROXIES);
        matcher.addURI(authority, "udp_proxies/#", URI_TYPE_UDP_PROXY_ID);
        matcher.addURI(authority, "preferences", URI_TYPE_PREFERENCES);
        matcher.addURI(authority, "recordings", URI_TYPE_RECORDINGS);
        matcher.addURI(authority, "favorite_references", URI_TYPE_FAVORITE_REFERENCES);
        // Assigned after all routes are added; returning true reports the provider as loaded.
        uriMatcher = matcher;
        return true;
    }

    /**
     * Removes the AND-separated clause that mentions the given column from the selection,
     * together with its argument. Returns null when the selection has no such clause.
     */
    static Pair extractSelectionClause(String selection, String[] selectionArgs, String columnName) {
        // A selection that never mentions the column comes back as null, and the caller keeps its
        // own.
        if (selection == null || !selection.contains(columnName))
            return null;

        // The clause is found by splitting on the raw text 'AND', and its position is reused as
        // the argument index. That lines up only when each earlier clause holds one '?' in order,
        // and selectionArgs must not be null.
        String[] parts = selection.split("AND");
        for (int matchedIndex = 0; matchedIndex < parts.length; matchedIndex++) {
            if (!parts[matchedIndex].contains(columnName))
                continue;

            // Last clause: cut from the column name to the end and drop the trailing AND. Example:
            // 'playlist_id=? AND recordings_count>?' with ['5','0'] gives 'playlist_id=?' and
            // ['5'].
            if (matchedIndex == parts.length - 1) {
                selection = selection.substring(0, selection.indexOf(columnName)).trim();
                if (selection.endsWith("AND"))
                    selection = selection.substring(0, selection.length() - 3).trim();
            } else {
                // Earlier clause: cut from the column name through the next AND. Example:
                // 'recordings_count>? AND playlist_id=?' with ['0','5'] gives index 0, andIndex 3
                // and clauseEnd 16+3+3=22, leaving ' playlist_id=?' and ['5'].
                int index = selection.indexOf(columnName);
                if (index != -1) {
                    int andIndex = selection.substring(index + columnName.length()).indexOf("AND");
                    if (andIndex != -1) {
                        int clauseEnd = index + columnName.length() + andIndex + 3;
                        selection = selection.substring(0, index) + selection.substring(clauseEnd);
                    }
                }
            }

            // Copies every argument except the one at matchedIndex, shifting later ones down by
            // one.
            String[] args = new String[selectionArgs.length - 1];
            for (int i = 0; i < selectionArgs.length - 1; i++) {
                if (i >= matchedIndex)
                    args[i] = selectionArgs[i + 1];
                else
                    args[i] = selectionArgs[i];
            }
            // first is the shortened selection and second the shortened argument array. A
            // single-clause selection yields an empty string and an empty array.
            return new Pair<>(selection, args);
        }
        return null;
    }

    /**
     * Most routes configure the builder with tables, a projection map and extra WHERE or GROUP BY
     * terms, then reach the shared query at the end. The import/export, preferences and recordings
     * routes return early. Builder cursors are registered for the request URI; the import/export
     * and preferences cursors are not.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        String groupBy = null;
        Map<String, String> map;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Context context = getContext();

        switch (uriMatcher.match(uri)) {
            case URI_TYPE_PLAYLISTS:
                queryBuilder.setTables("playlists");
                // The list route hides playlists whose playlist_url is '@import@'; playlists/#
                // applies no such filter.
                queryBuilder.appendWhere("playlist_url!=\"@import@\"");
                break;
            case URI_TYPE_TVG_URLS:
                queryBuilder.setTables("tvg_urls");
                break;
            case URI_TYPE_PLAYLIST_ID:
                queryBuilder.setTables("playlists");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_TYPE_CHANNEL_PREFERENCES:
                // A selection that mentions channel_url reads the url table; any other selection,
                // including null, reads the name table.
                if (selection != null && selection.contains("channel_url"))
                    queryBuilder.setTables("channel_preferences_by_url");
                else
                    queryBuilder.setTables("channel_preferences");
                break;
            case URI_TYPE_CHANNEL_RECENT:
                // Recency comes from whichever preference table favorites match through, read from
                // AppPreferences on each query, with a case-insensitive join.
                queryBuilder.setTables("channels" +
                        (AppPreferences.getInstance(context).isMatchFavoritesByName() ?
                                " LEFT OUTER JOIN channel_preferences AS channel_preferences_favorites ON (channels.name=channel_preferences_favorites.channel_name COLLATE NOCASE)" :
                                " LEFT OUTER JOIN channel_preferences_by_url AS channel_preferences_favorites ON (channels.url=channel_preferences_favorites.channel_url COLLATE NOCASE)"));
                map = new HashMap<>();
                // Only 'recent' is mapped, so the builder rejects a projection naming other plain
                // columns. With no GROUP BY, MAX yields one row holding the highest recent value.
                map.put("recent", "MAX(channel_preferences_favorites.recent)");
                queryBuilder.setProjectionMap(map);
                break;
            case URI_TYPE_TVG_SOURCES:
                queryBuilder.setTables("tvg_sources");
                break;
            case URI_TYPE_UDP_PROXIES:
                queryBuilder.setTables("udp_proxies");
                break;
            // Both preference tables come back as one cursor: name rows with NULL channel_url and
            // url rows with NULL channel_name. The WHERE belongs to the second SELECT of the
            // UNION, so it filters only url rows, and it is added only when selectionArgs is
            // non-empty.
            case URI_TYPE_CHANNEL_IMPORT_EXPORT:
                if (selectionArgs != null && selectionArgs.length > 0)
                    cursor = db.rawQuery("SELECT channel_name, NULL AS channel_url,favorite,sort_id FROM channel_preferences"
                            + " UNION SELECT NULL AS channel_name,channel_url,favorite,sort_id FROM channel_preferences_by_url"
                            + " WHERE " + selection, selectionArgs);
                else
                    cursor = db.rawQuery("SELECT channel_name, NULL AS channel_url,favorite,sort_id FROM channel_preferences"
                            + " UNION SELECT NULL AS channel_name,channel_url,favorite,sort_id FROM channel_preferences_by_url", selectionArgs);
                // No notification URI is set, so this cursor does not follow later changes.
                return cursor;
            case URI_TYPE_PREFERENCES:
                // Built at query time rather than read from a table: two rows with ids 1 and 2,
                // whose values come from AppPreferences and IptvUtils rendered as strings, e.g.
                // 'true' for proxy_use. Selection, projection and sort order are ignored.
                MatrixCursor matrixCursor = new MatrixCursor(ProviderContract.Columns.projection);
                matrixCursor.addRow(new Object[]{1, "proxy_use",
                        String.valueOf(AppPreferences.getInstance(context).isProxyUse())});
                matrixCursor.addRow(new Object[]{2, "proxy_id",
                        String.valueOf(IptvUtils.getProxyId(context))});
                return matrixCursor;
            case URI_TYPE_RECORDINGS:
                // Recordings join channels by name to borrow playlist_id and logo; a recording
                // with no matching channel still appears with those columns NULL.
                queryBuilder.setTables("recordings LEFT JOIN channels ON (recordings.channel_name=channels.name)");
                map = new LinkedHashMap<>();
                map.put("_id", "recordings._id");
                map.put("channel_name", "recordings.channel_name");
                map.put("channel_url", "recordings.channel_url");
                map.put("name", "recordings.name");
                map.put("start_time", "recordings.start_time");
                map.put("end_time", "recordings.end_time");
                map.put("url", "recordings.url");
                map.put("playlist_id", "channels.playlist_id");
                map.put("logo", "channels.logo");
                queryBuilder.setProjectionMap(map);
                // Grouping by recording id keeps one row per recording when several channels share
                // its name.
                groupBy = "recordings._id";
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            case URI_TYPE_FAVORITE_REFERENCES:
                // Starting from channels keeps channels that have no reference, with NULL
                // reference and playlist columns; the category joins supply the category column.
                queryBuilder.setTables("channels LEFT JOIN favorite_references ON (channels._id=favorite_references.favorite_id)"
                        + " LEFT JOIN playlists ON (favorite_references.playlist_id=playlists._id)");
                queryBuilder.setTables(queryBuilder.getTables() +
                        " LEFT OUTER JOIN channel_categories ON (channels._id=channel_categories.channel_id)" +
                        " LEFT OUTER JOIN categories ON (categories._id=channel_categories.category_id)");
                map = new LinkedHashMap<>();
                // The reference's own _id and playlist_id (the playlist the favorite was added
                // from) replace the channel's.
                putChannelColumns(map);
                map.put("_id", "favorite_references._id");
                map.put("favorite_id", "favorite_references.favorite_id");
                map.put("channel_url", "favorite_references.channel_url");
                map.put("playlist_id", "favorite_references.playlist_id");
                map.put("logo", "channels.logo");
                map.put("playlist_url", "playlists.playlist_url");
                queryBuilder.setProjectionMap(map);
                // Aliases are rewritten against channelProjection, not this map, so playlist_id in
                // a selection becomes channels.playlist_id even though the projected playlist_id
                // is the reference's.
                selection = expandColumnAliases(selection);
                sortOrder = expandColumnAliases(sortOrder);
                break;
            case URI_TYPE_CATEGORIES:
                // Inner joins, so only categories linked to at least one channel are returned.
                queryBuilder.setTables("channels JOIN channel_categories ON (channels._id=channel_categories.channel_id)"
                        + " JOIN categories ON (categories._id=channel_categories.category_id)");
                queryBuilder.setProjectionMap(categoryProjection);
                groupBy = "categories._id";
                // The caller's sortOrder is discarded and replaced by a linked channel id.
                sortOrder = "channel_categories.channel_id";
                break;
            case URI_TYPE_CHANNEL_ID:
                // The builder ANDs this id filter with the caller's selection; the route then
                // shares the channel-list setup.
                queryBuilder.appendWhere("channels._id=" + uri.getPathSegments().get(1));
                // fall through: a single channel is queried like the channel list
            case URI_TYPE_CHANNELS:
                // Favorite, sort_id and recent come from the preference table chosen by the
                // match-by-name setting, while logo and parental_control come from the
                // name-matched table aliased channel_preferences_other. Video preferences join on
                // URL and favorite references on URL plus playlist, with the text keys compared
                // case-insensitively.
                String joins = (AppPreferences.getInstance(context).isMatchFavoritesByName() ?
                        " LEFT OUTER JOIN channel_preferences AS channel_preferences_favorites ON (channels.name=channel_preferences_favorites.channel_name COLLATE NOCASE)" :
                        " LEFT OUTER JOIN channel_preferences_by_url AS channel_preferences_favorites ON (channels.url=channel_preferences_favorites.channel_url COLLATE NOCASE)") +
                        " LEFT OUTER JOIN channel_categories ON (channels._id=channel_categories.channel_id)" +
                        " LEFT OUTER JOIN categories ON (categories._id=channel_categories.category_id)" +
                        " LEFT OUTER JOIN channel_preferences AS channel_preferences_other ON (channels.name=channel_preferences_other.channel_name COLLATE NOCASE)" +
                        " LEFT OUTER JOIN video_preferences ON (channels.url=video_preferences.url COLLATE NOCASE)" +
                        " LEFT OUTER JOIN favorite_references ON (channels.url=favorite_references.channel_url COLLATE NOCASE AND channels.playlist_id=favorite_references.playlist_id)";
                String tables;
                // A selection naming recordings_count switches to a recordings-first query. Its
                // clause and argument are removed, so a condition like 'recordings_count>?' only
                // acts as that switch and is never evaluated.
                Pair pair = extractSelectionClause(selection, selectionArgs, "recordings_count");
                if (pair != null) {
                    selection = (String) pair.first;
                    selectionArgs = (String[]) pair.second;
                    // A playlist_id clause is dropped too, so the recordings-based rows are not
                    // filtered by playlist.
                    Pair playlistPair = extractSelectionClause(selection, selectionArgs, "playlist_id");
                    if (playlistPair != null) {
                        selection = (String) playlistPair.first;
                        selectionArgs = (String[]) playlistPair.second;
                    }
                    // Each recording joins its channel by name, followed by the same preference
                    // and category joins as the channel list.
                    tables = "recordings LEFT JOIN channels ON (channels.name=recordings.channel_name COLLATE NOCASE)" + joins;
                    map = new HashMap<>(channelProjection);
                    map.put("channel_name", "recordings.channel_name");
                    map.put("channel_url", "recordings.channel_url");
                    queryBuilder.setProjectionMap(map);
                    // One row per recorded channel name; channel_name and channel_url come from
                    // the recordings row.
                    groupBy = "recordings.channel_name";
                } else {
                    tables = "channels" + joins;
                    queryBuilder.setProjectionMap(channelProjection);
                    // Keeps one row per channel when the category or preference joins yield
                    // several.
                    groupBy = "channels._id";
                }
                queryBuilder.setTables(tables);
                // Runs after the extraction, so only the remaining clauses are expanded.
                selection = expandColumnAliases(selection);
                sortOrder = expandColumnAliases(sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // Shared by every route that breaks out of the switch.
        cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        cursor.setNotificationUri(context.getContentResolver(), uri);

        return cursor;
    }

    /**
     * Called only after a positive update. It notifies the request URI every time, the channel
     * list for the three preference routes whose tables feed the channel projection, and the tvg
     * source list for a single tvg source.
     */
    private void notifyChanges(Uri uri, int uriType) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (uriType == URI_TYPE_CHANNEL_IMPORT_EXPORT || uriType == URI_TYPE_CHANNEL_PREFERENCES ||
                uriType == URI_TYPE_VIDEO_PREFERENCES) {
            getContext().getContentResolver().notifyChange(ProviderContract.uris.channelsUri(), null);
        }
        if (uriType == URI_TYPE_TVG_SOURCE_ID) {
            getContext().getContentResolver().notifyChange(ProviderContract.uris.tvgSourcesUri(), null);
        }
    }

    /**
     * Sets favorite on the row keyed by primaryKeyColumn, inserting a row when setting true
     * matches none; clearing never inserts. notifyChannels only governs sort_id: when true the
     * update writes it, when false it is added only to a newly inserted row. Returns rows updated,
     * or 1 after an insert.
     */
    private int updateOrInsertFavorite(SQLiteDatabase db, Uri uri, String table, String primaryKeyColumn, ContentValues values, Boolean favorite, boolean notifyChannels) {
        String primaryKeyValue = values.getAsString(primaryKeyColumn);

        ContentValues favoriteValues = new ContentValues();
        favoriteValues.put(primaryKeyColumn, primaryKeyValue);
        favoriteValues.put("favorite", favorite);
        if (notifyChannels) {
            Integer sortIdInteger = values.getAsInteger("sort_id");
            if (sortIdInteger != null) {
                favoriteValues.put("sort_id", sortIdInteger);
            }
        }

        // Example: {channel_name:'News', favorite:true, sort_id:3} with notifyChannels true
        // updates favorite and sort_id where channel_name='News'; with no match it inserts
        // {channel_name:'News', favorite:true, sort_id:3}.
        int result = db.update(table, favoriteValues, primaryKeyColumn + "=?", new String[]{primaryKeyValue});
        // Clearing favorite returns the update count, even 0, without inserting.
        if (!favorite || result != 0)
            return result;

        // In the non-matching table the caller's sort_id only seeds a new row, so an existing row
        // keeps its order.
        if (!notifyChannels) {
            Integer sortIdInteger = values.getAsInteger("sort_id");
            if (sortIdInteger != null)
                favoriteValues.put("sort_id", sortIdInteger);
        }

        // A non-positive id is turned into an SQLException, like the constraint failures that
        // insertOrThrow raises itself.
        long id = db.insertOrThrow(table, null, favoriteValues);
        if (id > 0) {
            return 1;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Sets recent on the row keyed by primaryKeyColumn, with the key value taken from values
     * rather than from a selection. Returns rows updated, or 1 after an insert.
     */
    private int updateOrInsertRecent(SQLiteDatabase db, Uri uri, String table, String primaryKeyColumn, ContentValues values, int recent) {
        int result;
        String primaryKeyValue = values.getAsString(primaryKeyColumn);

        ContentValues recentValues = new ContentValues();
        recentValues.put(primaryKeyColumn, primaryKeyValue);
        recentValues.put("recent", recent);

        result = db.update(table, recentValues, primaryKeyColumn + "=?", new String[]{primaryKeyValue});
        // Example: recent 0 for a key with no row updates nothing and returns 0; recent 5 for that
        // key inserts {key, recent:5} and returns 1.
        if (recent <= 0) {
            return result;
        }

        if (result == 0) {
            long id = db.insertOrThrow(table, null, recentValues);

            if (id > 0) {
                return 1;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else {
            return result;
        }
    }

    /**
     * Returns the number of rows changed and notifies only when it is positive. Channel preference
     * updates branch on favorite, then sort_id, then recent; other routes update their table with
     * the caller's selection, and id routes add the row id.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result;
        String table;
        // The arguments actually passed to the final update; the sort_id branch replaces them with
        // a single key value.
        String[] selectionArgs2 = selectionArgs;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_PLAYLISTS:
                table = "playlists";
                break;
            case URI_TYPE_PLAYLIST_ID:
                table = "playlists";
                selection = buildIdSelection(selection, uri);
                break;
            case URI_TYPE_CHANNELS:
                table = "channels";
                break;
            case URI_TYPE_CATEGORIES:
                table = "categories";
                break;
            case URI_TYPE_CHANNEL_ID:
                selection = buildIdSelection(selection, uri);
                table = "channels";
                break;
            // Read on each call, so a change to the match setting applies to the next update.
            case URI_TYPE_CHANNEL_PREFERENCES:
                Context context = getContext();
                boolean matchFavoritesByName = AppPreferences.getInstance(context).isMatchFavoritesByName();
                Boolean favorite = values.getAsBoolean("favorite");
                // Favorite is written to both tables, keyed by channel_name and channel_url from
                // values, and the results are summed. sort_id reaches the non-matching table only
                // when a new row is inserted there.
                if (favorite != null) {
                    int updated = updateOrInsertFavorite(db, uri, "channel_preferences", "channel_name", values, favorite, matchFavoritesByName);
                    result = 0 + updated;
                    result += updateOrInsertFavorite(db, uri, "channel_preferences_by_url", "channel_url", values, favorite, !matchFavoritesByName);
                    if (result > 0) {
                        notifyChanges(uri, uriType);
                    }
                    return result;
                } else {
                    // Without favorite, sort_id updates only the matching table and ignores the
                    // caller's selection text. selectionArgs must hold the name at index 0 and the
                    // URL at index 1; e.g. matching by URL with ['News','u1'] updates the url
                    // table where channel_url='u1'.
                    Integer sortIdInteger = values.getAsInteger("sort_id");
                    if (sortIdInteger != null) {
                        table = matchFavoritesByName ? "channel_preferences" : "channel_preferences_by_url";
                        String primaryKeyColumn = matchFavoritesByName ? "channel_name" : "channel_url";
                        selection = primaryKeyColumn + "=?";
                        selectionArgs2 = new String[1];
                        selectionArgs2[0] = matchFavoritesByName ? selectionArgs[0] : selectionArgs[1];
                    } else {
                        Integer recentInteger = values.getAsInteger("recent");
                        if (recentInteger != null) {
                            // A null selection writes the values to every row of both tables.
                            // Otherwise the key values inside values drive an upsert in each
                            // table, and the selection text is not used.
                            if (selection == null) {
                                result = db.update("channel_preferences", values, null, null);
                                result += db.update("channel_preferences_by_url", values, null, null);
                            } else {
                                result = updateOrInsertRecent(db, uri, "channel_preferences", "channel_name", values, recentInteger);
                                result += updateOrInsertRecent(db, uri, "channel_preferences_by_url", "channel_url", values, recentInteger);
                            }
                            if (result > 0) {
                                notifyChanges(uri, uriType);
                            }
                            return result;
                        }
                        // Any other preference change updates the name table with the caller's
                        // selection and arguments.
                        selectionArgs2 = selectionArgs;
                        table = "channel_preferences";
                    }
                }
                break;
            // Import rows update the url table when values contain channel_url and the name table
            // otherwise; the caller's selection picks the rows.
            case URI_TYPE_CHANNEL_IMPORT_EXPORT:
                table = values.get("channel_url") != null ? "channel_preferences_by_url" : "channel_preferences";
                break;
            case URI_TYPE_VIDEO_PREFERENCES:
                table = "video_preferences";
                break;
            case URI_TYPE_TVG_SOURCES:
                table = "tvg_sources";
                break;
            case URI_TYPE_TVG_SOURCE_ID:
                selection = buildIdSelection(selection, uri);
                table = "tvg_sources";
                break;
            case URI_TYPE_UDP_PROXIES:
                table = "udp_proxies";
                break;
            case URI_TYPE_UDP_PROXY_ID:
                selection = buildIdSelection(selection, uri);
                table = "udp_proxies";
                break;
            case URI_TYPE_RECORDINGS:
                table = "recordings";
                break;
            case URI_TYPE_FAVORITE_REFERENCES:
                table = "favorite_references";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // On a list route a null selection updates every row of the table.
        result = db.update(table, values, selection, selectionArgs2);
        if (result > 0) {
            notifyChanges(uri, uriType);
        }
        return result;
    }
}
