/*
 * Converts between playlists and the VIEW intents that start the main player activity. startPlayer
 * builds the intent from the URI as data, an optional name extra, the catchup settings and an
 * internal-launch flag. parsePlaylist reads the same data, name and catchup fields back into a
 * Playlist. openPlaylist decides whether a stored URL is passed through or treated as a local path
 * before calling startPlayer.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.URLUtil;

import java.io.File;

import app.catchup.CatchupSettings;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.loader.Playlist;

public class PlaylistLauncher {

    private static final String TAG = "o";
    public static final int DEFAULT_FLAGS = 0;


    /**
     * Parse {@link Intent} data to user-friendly representation. In case of local files path to the
     * file is stored, otherwise URL.
     *
     * @param context Context.
     * @param intent     Intent to parse.
     * @return Playlist info.
     */
    public static Playlist parsePlaylist(Context context, Intent intent) {
        String dataString = intent.getDataString();
        if (dataString == null) {
            return null;
        }
        String name = intent.getStringExtra("name");
        if (URLUtil.isFileUrl(dataString)) {
            dataString = Uri.parse(dataString).getPath();
        }
        // The display name is looked up only for content URIs with no name extra. A query error is
        // logged and leaves the name null.
        if (URLUtil.isContentUrl(dataString) && name == null) {
            //noinspection TryFinallyCanBeTryWithResources
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(dataString), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // Only the first row is read, and a missing column leaves the name null.
                    if (nameIndex >= 0)
                        name = cursor.getString(nameIndex);
                }
            } catch (Exception e) {
                Analytics.getInstance().logError(TAG, "Error querying content name", e);
            } finally {
                // The cursor is closed whether the query and read succeeded or failed.
                if (cursor != null)
                    cursor.close();
            }
        }
        Playlist.Builder builder = Playlist.builder().setUrl(dataString);
        builder.setName(name);
        return builder.setCatchupSettings(CatchupUtils.readFromIntent(intent, CatchupUtils.DEFAULT_OPTIONS)).build();
    }

    public static void startPlayer(Activity activity, Uri uri, String name, CatchupSettings catchupSettings) {
        final Context context = activity;
        final Intent startIntent = new Intent(context,
                ((IptvApplication) activity.getApplication()).getMainActivityClass());
        startIntent.setAction(Intent.ACTION_VIEW);
        startIntent.setData(uri);
        startIntent.putExtra("autoplay_disabled", true);
        // CLEAR_TOP reuses an existing main activity in the task and finishes the activities above
        // it, instead of stacking a new one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (name != null)
            startIntent.putExtra("name", name);
        if (catchupSettings != null)
            CatchupUtils.writeToIntent(startIntent, catchupSettings);
        // custom property to detect internal launch
        startIntent.putExtra("ru.bellevio.android.iptv.internalLaunch", Boolean.TRUE);
        activity.startActivity(startIntent);
    }

    /**
     * Starts the player for the given playlist. Favorites and remote URLs are passed as is,
     * other locations as local files.
     *
     * @param playlist Playlist to launch.
     */
    public static void openPlaylist(Activity activity, Playlist playlist) {
        final String url = playlist.getUrl();

        final boolean isUrl = IptvUtils.isFavoritesUrl(url) ||
                FileUtils.isHttpOrFtpUrl(url);
        Uri uri;
        String name;
        if (isUrl) {
            uri = Uri.parse(url);
            name = playlist.getName();
        } else {
            uri = Uri.fromFile(new File(url));
            // The name is dropped for local files. parsePlaylist only looks up a display name for
            // content URIs, so such a playlist arrives without one.
            name = null;
        }
        PlaylistLauncher.startPlayer(activity, uri, name, playlist.getCatchupSettings());
    }
}
