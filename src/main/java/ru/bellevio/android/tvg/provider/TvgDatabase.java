/*
 * Creates the TV-guide schema in tvg.db: five tables, one view and two delete triggers. Relations
 * are plain integer columns with no foreign keys, and the triggers do the cascading. The version
 * is 1, and onUpgrade does nothing.
 */
package ru.bellevio.android.tvg.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the TV-guide database. Deleting a source URL deletes its channels, and deleting a
 * channel deletes its names and programs.
 */
class TvgDatabase extends SQLiteOpenHelper {

    private static final String NAME = "tvg.db";
    private static final int VERSION = 1;

    TvgDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sources (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_id INTEGER NOT NULL)");
        // url is UNIQUE, so inserting the same url twice fails; the provider's insertOrThrow then
        // throws.
        db.execSQL("CREATE TABLE source_urls (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE,"
                + " last_modified INTEGER NOT NULL DEFAULT 0)");
        // source_id holds a source_urls _id, as the delete trigger's OLD._id match shows.
        db.execSQL("CREATE TABLE channel_identifiers (_id INTEGER PRIMARY KEY AUTOINCREMENT, string_id TEXT,"
                + " source_id INTEGER NOT NULL, last_modified INTEGER NOT NULL DEFAULT 0, time_zone TEXT, lang TEXT,"
                + " logo TEXT)");
        // Indexes on the columns that the delete triggers filter on.
        db.execSQL("CREATE INDEX channel_identifiers_source ON channel_identifiers (source_id)");
        db.execSQL("CREATE TABLE channel_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " channel_id INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX channel_names_channel ON channel_names (channel_id)");
        db.execSQL("CREATE TABLE programs (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER NOT NULL,"
                + " start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, title TEXT, subtitle TEXT,"
                + " description TEXT, categories TEXT, icon TEXT)");
        // Composite index that serves per-channel reads ordered or filtered by start_time.
        db.execSQL("CREATE INDEX programs_channel_time ON programs (channel_id, start_time)");
        // The LEFT JOIN keeps programs whose channel row is missing; their logo is then null.
        db.execSQL("CREATE VIEW program_view AS SELECT programs._id AS _id, programs.channel_id AS channel_id,"
                + " start_time, end_time, title, subtitle, description, categories, icon,"
                + " channel_identifiers.logo AS logo"
                + " FROM programs LEFT JOIN channel_identifiers ON programs.channel_id = channel_identifiers._id");
        // The deletes chain: removing a url removes its channels, which fires the next trigger and
        // removes their names and programs.
        db.execSQL("CREATE TRIGGER source_urls_delete AFTER DELETE ON source_urls BEGIN"
                + " DELETE FROM channel_identifiers WHERE source_id = OLD._id;"
                + " DELETE FROM sources WHERE source_id = OLD._id; END");
        db.execSQL("CREATE TRIGGER channel_identifiers_delete AFTER DELETE ON channel_identifiers BEGIN"
                + " DELETE FROM channel_names WHERE channel_id = OLD._id;"
                + " DELETE FROM programs WHERE channel_id = OLD._id; END");
    }

    /**
     * Empty, so raising VERSION leaves existing tables as they are; any schema change needs
     * statements here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
