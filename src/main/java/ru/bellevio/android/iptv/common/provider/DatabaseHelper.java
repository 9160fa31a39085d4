package ru.bellevio.android.iptv.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base db helper class.
 *
 */
abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so that onCreate can pass the current version to onUpgrade.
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

    protected abstract void createTables(SQLiteDatabase db);

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A new database first runs onUpgrade from version 0 to the current version, then
        // createTables, so the upgrade path must accept a database with no tables.
        onUpgrade(db, 0, version);
        createTables(db);
    }
}
