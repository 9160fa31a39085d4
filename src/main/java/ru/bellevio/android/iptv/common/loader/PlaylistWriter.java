/*
 * Writes one parse run into the content provider's database. onStart creates a temporary playlist
 * row and loads the known category titles. Each onBatch inserts channels under that temporary id
 * and links them to categories. onItem then swaps them into the real playlist, syncs its EPG
 * source URLs and stamps update_time. onStart must run first, because it sets database, client and
 * the temporary id; cleanup or releaseClient release the client.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.playlist.BatchingSaver;
import app.playlist.PlaylistInfo;
import app.util.StringUtils;
import lib.iptv.data.provider.query.SelectionBuilder;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.provider.IptvProvider;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

/**
 * Writes parsed playlist.
 */
class PlaylistWriter implements BatchingSaver.Downstream {

  private final Playlist playlist;
  private final Context context;
  /**
   * Despite the name, this holds the channels table URI.
   */
  private final Uri playlistUri = ProviderContract.getUris().channelsUri();

  /**
   * Maps category titles to row ids for the whole run. It is seeded in onStart and extended as new
   * titles are inserted, so each title gets a single category row.
   */
  private final Map<String, Long> categoryIds = new HashMap<>();

  /**
   * Id of the temporary playlist that holds imported channels until onItem moves them.
   */
  private long playlistId;

  private SQLiteDatabase database;
  private ContentProviderClient client;
  private int channelCount;

  public PlaylistWriter(Context context, Playlist playlist) {
    this.context = context;
    this.playlist = playlist;
  }

  private void insertCategories(long channelId, String[] categories) {
    // A title repeated in the array reuses its cached id but gets a channel_categories row for
    // each occurrence.
    for (String category : categories) {
      Long categoryId = categoryIds.get(category);
      if (categoryId == null) {
        ContentValues values = new ContentValues();
        values.put("title", category);
        values.put("parental_control", 0);
        categoryId = database.insertOrThrow("categories", null, values);
        // Any id that is not positive aborts the surrounding batch transaction.
        if (categoryId <= 0) {
          throw new SQLException("Failed to insert row into categories");
        }

        categoryIds.put(category, categoryId);
      }

      ContentValues values = new ContentValues();
      values.put("channel_id", channelId);
      values.put("category_id", categoryId);
      if (database.insertOrThrow("channel_categories", null, values) <= 0) {
        throw new SQLException("Failed to insert row into channel_categories values: " + values);
      }
    }
  }

  /**
   * Computes the EPG source URL list for the playlist. The type 1 tvg source rows are rewritten
   * only when that list differs from the stored one.
   */
  private void replaceCategories(PlaylistInfo info) {
    String[] categoryArray = playlist.getCategories();
    String[] categories = info.getCategories();
    if (categoryArray == null) {
      categoryArray = StringUtils.EMPTY;
    }

    if (categoryArray.length != 0) {
      // The header's categories come first, then the playlist's own. Example: header ["a"] and
      // playlist ["b"] give ["a", "b"].
      if (categories.length == 0) {
        categories = categoryArray;
      } else {
        String[] merged = new String[categories.length + categoryArray.length];
        System.arraycopy(categories, 0, merged, 0, categories.length);
        System.arraycopy(categoryArray, 0, merged, categories.length, categoryArray.length);
        categories = merged;
      }
    }

    if (categories.length == 0) {
      String url = playlist.getUrl();
      // Fallback when both lists are empty. An Xtream URL ending in get.php yields the same URL
      // with xmltv.php as the only source.
      if (IptvUtils.isXtreamPlaylist(url)) {
        Uri uri = Uri.parse(url.replace("get.php", "xmltv.php"));
        if (uri.getPath() != null) {
          categories = new String[]{url.replace("get.php", "xmltv.php")};
        }
      }
    }

    long playlistId = playlist.getId();
    SelectionBuilder builder = new SelectionBuilder();
    builder.addClause("type=?", String.valueOf(1));
    builder.addClause("playlist_id=?", String.valueOf(playlistId));

    String[] current;
    String[] newValues = categories;

    try (Cursor cursor = context.getContentResolver().query(ProviderContract.getUris().tvgSourcesUri(),
        new String[] {"url"}, builder.getSelection(), builder.getSelectionArgs(), null)) {

      // A null or empty cursor counts as no stored URLs.
      if (cursor == null || cursor.getCount() == 0) {
        current = StringUtils.EMPTY;
      } else {
        List<String> urls = new ArrayList<>(cursor.getCount());
        int columnIndex = cursor.getColumnIndex("url");
        while (cursor.moveToNext()) {
          urls.add(cursor.getString(columnIndex));
        }
        current = urls.toArray(new String[urls.size()]);
      }
    }

    // Arrays.equals compares in order, so the same URLs in a different order still cause a
    // rewrite.
    if (!Arrays.equals(current, newValues)) {
      Context context = this.context;

      SelectionBuilder deleteBuilder = new SelectionBuilder();
      deleteBuilder.addLiteral("type=1");
      deleteBuilder.addClause("playlist_id=?", String.valueOf(playlistId));

      context.getContentResolver().delete(ProviderContract.getUris().tvgSourcesUri(),
          deleteBuilder.getSelection(),
          deleteBuilder.getSelectionArgs());

      ContentValues[] valuesArray = new ContentValues[newValues.length];
      int index = 0;
      for (String value : newValues) {
        ContentValues values = new ContentValues();
        values.put("url", value);
        values.put("type", 1);
        values.put("enabled", Boolean.TRUE);
        values.put("playlist_id", playlistId);
        valuesArray[index++] = values;
      }

      context.getContentResolver().bulkInsert(ProviderContract.getUris().tvgSourcesUri(), valuesArray);
    }
  }

  /**
   * Order matters here. The real playlist's channels are deleted before the imported ones are
   * re-pointed to it; otherwise the new rows would be deleted too. The temporary playlist row is
   * removed last.
   */
  private void deleteOldChannels() {
    ContentResolver cr = context.getContentResolver();
    cr.delete(playlistUri, "playlist_id=?",
        new String[]{String.valueOf(playlist.getId())});

    // Move imported channels from the temporary playlist to the real one
    ContentValues values = new ContentValues();
    values.put("playlist_id", playlist.getId());
    cr.update(playlistUri, values, "playlist_id=?", new String[]{String.valueOf(playlistId)});
    cr.delete(ProviderContract.getUris().playlistUri(playlistId), null, null);
  }

  @Override
  public void onItem(PlaylistInfo item) {
    // The channel swap, source sync and timestamp run inside one transaction on the provider's
    // writable database.
    database.beginTransaction();
    try {
      deleteOldChannels();

      replaceCategories(item);

      long updateTime = System.currentTimeMillis();

      Uri uri = ProviderContract.getUris().playlistUri(playlist.getId());
      ContentValues values = new ContentValues();
      values.put("update_time", updateTime);
      context.getContentResolver().update(uri, values, null, null);

      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    // Notifications are sent only after endTransaction, and none are sent if the block throws.
    ContentResolver contentResolver = context.getContentResolver();

    contentResolver.notifyChange(
        ProviderContract.getUris().categoriesUri(), null);

    contentResolver.notifyChange(playlistUri, null);
  }

  @Override
  public void onStart() {
    ContentResolver cr = context.getContentResolver();

    // The client is held until cleanup or releaseClient. The local provider, and the direct
    // database handle taken from it, exist only when the provider runs in this process.
    client = cr.acquireContentProviderClient(IptvProvider.getAuthority());

    IptvProvider localProvider = (IptvProvider) client.getLocalContentProvider();
    database = localProvider.getWritableDb();

    SQLiteDatabase db = localProvider.getWritableDb();
    // A leftover marker playlist is deleted before the new temporary row is inserted, so this path
    // leaves one marker row.
    db.delete("playlists", "playlist_url=?", new String[]{"@import@"});
    ContentValues values = new ContentValues();
    values.put("playlist_url", "@import@");
    values.put("playlist_access_time", 0L);
    values.put("catchup_type", (Integer)null);
    values.put("catchup_template", (String)null);
    values.put("catchup_days", 0);

    playlistId = db.insert("playlists", null, values);

    Uri uri = ProviderContract.getUris().categoriesUri();
    // Load categories into hash map
    try (Cursor cursor =
             cr.query(uri, null, null, null, null)) {

      int idIndex = cursor.getColumnIndexOrThrow("_id");
      int titleIndex = cursor.getColumnIndexOrThrow("title");
      while (cursor.moveToNext()) {
        categoryIds.put(cursor.getString(titleIndex), cursor.getLong(idIndex));
      }
    }
  }

  @Override
  public void onBatch(List channels) {
    // One transaction per batch: a failed insert rolls back the whole batch, and channelCount
    // grows only after the batch succeeds.
    database.beginTransaction();

    try {
      for (ChannelRecord channel : (List<ChannelRecord>) channels) {
        ContentValues values = channel.getValues();
        // Changes the record's values in place, tagging each channel with the temporary playlist
        // id.
        values.put("playlist_id", playlistId);
        long channelId = database.insertOrThrow("channels", null, values);
        if (channelId <= 0L) {
          throw new SQLException("Failed to insert row into channels");
        }

        insertCategories(channelId, channel.getCategories());
      }

      database.setTransactionSuccessful();

      channelCount += channels.size();
    } finally {
      database.endTransaction();
    }
  }

  public int getChannelCount() {
    return channelCount;
  }

  public LoadResult getResult() {
    // empty is true when no batch committed a channel; the update flag is always false here.
    return new LoadResult(playlist.getId(), channelCount == 0, false);
  }

  public void cleanup() {
    // A null client means onStart never acquired one, so there is nothing to delete or release.
    if (client == null) {
      return;
    }

    // Removes the temporary playlist row. After onItem it is already deleted; after an aborted run
    // this drops the marker.
    context.getContentResolver().delete(ProviderContract.getUris().playlistUri(playlistId), null, null);

    client.release();
  }

  public void releaseClient() {
    // Releases the client without deleting the temporary playlist.
    if (client != null) client.release();
  }
}
