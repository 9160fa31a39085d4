/*
 * Creates the SQLite schema for playlists, channels, categories, per-channel preferences,
 * recordings, video settings, programme-guide sources and UDP proxies. On a new database, onCreate
 * runs the onUpgrade hook starting from version 0 and then createTables. Two triggers remove
 * dependent rows when a playlist or a channel is deleted. Both createTables and onUpgrade can be
 * overridden, and they are the only ways a subclass can change how the database is created.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Db helper class of the channels database.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iptv.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so that onCreate can pass the target version to onUpgrade.
     */
    private int version;

    /**
     * Constructor.
     *
     * @param context Context
     * @param name Database name
     * @param version Database version
     */
    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        this.version = version;
    }

    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    protected void createTables(SQLiteDatabase db) {
        // update_time starts at 0, and PlaylistRepository.updatePlaylist sets it back to 0 when
        // asked to reset it.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_url TEXT, name TEXT,"
                + " catchup_type INTEGER, catchup_template TEXT, catchup_days INTEGER,"
                + " playlist_access_time INTEGER, update_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, url TEXT,"
                + " number INTEGER, name TEXT, logo TEXT, tvg_id TEXT, tvg_name TEXT, tvg_shift INTEGER,"
                + " normalized_name TEXT, http_user_agent TEXT, catchup_type INTEGER, catchup_template TEXT,"
                + " catchup_days INTEGER)");
        // Indexes the column that the playlists_delete trigger uses to find channels to remove.
        db.execSQL("CREATE INDEX channels_playlist_id ON channels (playlist_id)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " parental_control INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE channel_categories (channel_id INTEGER, category_id INTEGER)");
        // Indexes the column that the channels_delete trigger uses to find category links to
        // remove.
        db.execSQL("CREATE INDEX channel_categories_channel_id ON channel_categories (channel_id)");
        // Keyed by channel name, not by channel _id, so no trigger removes these rows when
        // channels are deleted.
        db.execSQL("CREATE TABLE channel_preferences (channel_name TEXT, favorite INTEGER, sort_id INTEGER,"
                + " recent INTEGER, parental_control INTEGER, logo_uri TEXT)");
        // Keyed by channel URL, so these rows also survive deletion of the channels or playlists
        // they refer to.
        db.execSQL("CREATE TABLE channel_preferences_by_url (channel_url TEXT, favorite INTEGER, sort_id INTEGER,"
                + " recent INTEGER)");
        db.execSQL("CREATE TABLE favorite_references (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER,"
                + " channel_url TEXT, playlist_id INTEGER)");
        db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_name TEXT,"
                + " channel_url TEXT, name TEXT, start_time INTEGER, end_time INTEGER, url TEXT)");
        // Every column except url has no declared type, so SQLite gives it no type affinity and
        // stores each value as it is given.
        db.execSQL("CREATE TABLE video_preferences (url TEXT, codec, chromecast_codec, aspect_ratio, scale,"
                + " audio_track, subtitles_track)");
        db.execSQL("CREATE TABLE tvg_sources (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, source TEXT,"
                + " type INTEGER, enabled INTEGER DEFAULT 1, playlist_id INTEGER, last_updated INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE tvg_urls (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, playlist_id INTEGER)");
        db.execSQL("CREATE TABLE udp_proxies (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT,"
                + " port INTEGER, type INTEGER)");
        // Rows that belong to a deleted playlist or channel go with it. The global favourites
        // (playlist -2) keep their channels: the row is made again when they are next used.
        db.execSQL("CREATE TRIGGER playlists_delete AFTER DELETE ON playlists WHEN old._id != -2 BEGIN"
                + " DELETE FROM channels WHERE playlist_id=old._id;"
                + " DELETE FROM tvg_sources WHERE playlist_id=old._id; END");
        // Because playlists_delete deletes channels, this trigger also fires during a playlist
        // delete, so the category links of that playlist's channels are removed as well.
        db.execSQL("CREATE TRIGGER channels_delete AFTER DELETE ON channels BEGIN"
                + " DELETE FROM channel_categories WHERE channel_id=old._id; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first schema: there is nothing to migrate.
    }

    /**
     * Final, so a subclass changes creation only through createTables and onUpgrade.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // On a fresh database the upgrade hook runs from 0 before any table exists. An override
        // must not expect tables here. The base onUpgrade does nothing, so in this class only
        // createTables has an effect.
        onUpgrade(db, 0, version);
        createTables(db);
    }
}
