/*
 * Content provider that maps URIs under TvgContract.AUTHORITY onto the TV-guide database. Table
 * URIs, with or without a trailing numeric id, reach the five tables for query, insert,
 * bulkInsert, delete and update. current_programs and upcoming_programs are only readable and read
 * program_view. Writes notify observers of the URI they were given, and query cursors register for
 * TvgContract.BASE_URI.
 */
package ru.bellevio.android.tvg.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.bellevio.android.tvg.provider.contract.TvgContract;

/**
 * The TV-guide content provider over {@link TvgDatabase}. The tables are reached by their names;
 * current_programs and upcoming_programs read programs with their channel's logo, and
 * upcoming_programs keeps only the earliest matching program of each channel.
 */
public class TvgProvider extends ContentProvider {

    /**
     * Match codes: the two program URIs are 1 and 2, the tables are 10 to 14 and their id forms
     * are 20 to 24. TABLES must stay at ten entries or fewer, or the two ranges overlap.
     */
    private static final int CURRENT_PROGRAMS = 1;
    private static final int UPCOMING_PROGRAMS = 2;
    private static final String[] TABLES = {"sources", "source_urls", "channel_identifiers", "channel_names", "programs"};
    private static final int TABLE = 10;
    private static final int TABLE_ID = 20;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(TvgContract.AUTHORITY, "current_programs", CURRENT_PROGRAMS);
        matcher.addURI(TvgContract.AUTHORITY, "upcoming_programs", UPCOMING_PROGRAMS);
        // Example: "programs" at index 4 maps to 14, and "programs/#" maps to 24.
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(TvgContract.AUTHORITY, TABLES[i], TABLE + i);
            matcher.addURI(TvgContract.AUTHORITY, TABLES[i] + "/#", TABLE_ID + i);
        }
    }

    private TvgDatabase database;

    @Override
    public boolean onCreate() {
        database = new TvgDatabase(getContext());
        return true;
    }

    /**
     * The two program URIs and any unmatched URI fall through to the exception, so writes to them
     * throw IllegalArgumentException.
     */
    private static String table(Uri uri) {
        int match = matcher.match(uri);
        if (match >= TABLE && match < TABLE + TABLES.length) {
            return TABLES[match - TABLE];
        }
        if (match >= TABLE_ID && match < TABLE_ID + TABLES.length) {
            return TABLES[match - TABLE_ID];
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String withId(Uri uri, String selection) {
        // Table URIs, the two program URIs and NO_MATCH (-1) are all below TABLE_ID, so their
        // selection is returned unchanged.
        if (matcher.match(uri) < TABLE_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        // Example: programs/7 with "start_time > ?" becomes "_id=7 AND (start_time > ?)"; the
        // parentheses stop an OR in the caller's selection from escaping the id filter.
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String groupBy = null;
        switch (matcher.match(uri)) {
            case CURRENT_PROGRAMS:
                // The caller's selection and arguments pass through unchanged; which programs
                // count as current comes entirely from that selection.
                builder.setTables("program_view");
                break;
            case UPCOMING_PROGRAMS:
                builder.setTables("program_view");
                // SQLite takes the other columns from the row holding the minimum.
                groupBy = "channel_id";
                // A null projection becomes "*". Example: {"title"} becomes {"title",
                // "MIN(start_time) AS first_start"}, so each channel yields its earliest program
                // that matches the selection.
                String[] columns = projection == null ? new String[]{"*"} : projection;
                projection = new String[columns.length + 1];
                System.arraycopy(columns, 0, projection, 0, columns.length);
                projection[columns.length] = "MIN(start_time) AS first_start";
                break;
            default:
                // table() throws for an unknown URI before any query runs.
                builder.setTables(table(uri));
                selection = withId(uri, selection);
                break;
        }
        Cursor c = builder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Registered on BASE_URI whichever URI was queried.
        c.setNotificationUri(getContext().getContentResolver(), TvgContract.BASE_URI);
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // insertOrThrow turns a constraint failure, such as a duplicate url, into an exception.
        // The new row id is appended to the given URI, so an id URI like programs/7 yields
        // programs/7/12.
        long id = database.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction: a failing row throws out of the loop, endTransaction without success
        // rolls back every row, and the notification is skipped. The returned count is the number
        // of values supplied.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insertOrThrow(table, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // An id URI limits the delete to that row; deleting source_urls or channel_identifiers
        // rows also fires the cascading triggers.
        int count = database.getWritableDatabase().delete(table(uri), withId(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int count = database.getWritableDatabase().update(table(uri), values, withId(uri, selection), selectionArgs);
        // Observers are notified even when no row changed.
        notifyChange(uri);
        return count;
    }
}
