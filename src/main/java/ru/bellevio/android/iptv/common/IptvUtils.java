/*
 * A set of stateless static helpers used across the app. They cover log text for HTTP messages,
 * chunked provider updates by id, URL and playlist source checks, and proxy settings kept in
 * default SharedPreferences and in the proxy provider table. They also show dialogs and toasts,
 * compute a tri-state selection over cursor rows, and rewrite a stream URI to pass through a local
 * proxy. Some helpers build on others: updateByIds uses placeholders, isFileUrl uses isAssetUri
 * and isFavoritesUrl, and showDialog calls showDialogTagged with a back-stack entry and the
 * default tag.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.URLUtil;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.util.Predicate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.FileChooser;
import ru.bellevio.android.iptv.common.util.FileUtils;
import app.util.StringUtils;

public final class IptvUtils {

    /**
     * Produces one log line made of the request line followed by every header.
     */
    public static String describeRequest(HttpRequest httpRequest) {
        return httpRequest.getRequestLine().toString() +
                " " + Arrays.toString(httpRequest.getAllHeaders());
    }

    public static String describeResponse(HttpResponse httpResponse) {
        return httpResponse.getStatusLine().toString() +
                " " + Arrays.toString(httpResponse.getAllHeaders());
    }

    /**
     * Returns the total row count reported by all chunk updates. Each chunk binds up to 990 minus
     * the number of content values ids. For example, 2000 ids with 3 values give chunks of 987,
     * 987 and 26, each applied as "selection IN (?,...)". An empty id array performs no update and
     * returns 0.
     */
    public static int updateByIds(ContentResolver contentResolver, Uri uri, ContentValues values, String selection, long[] ids) {
        // Update in chunks so that one statement never binds more than 990 arguments in total.
        final int SQLITE_MAX_SQL_LENGTH = 1024;
        final int GAP = 34;
        int length = SQLITE_MAX_SQL_LENGTH - GAP;

        int offset = 0;
        int success = 0;
        while (offset < ids.length) {

            // Compute placeholder count.
            int idsCount = Math.min(ids.length - offset, length - values.size());

            String[] idsString = new String[idsCount];
            for (int i = 0; i < idsCount; i++) {
                idsString[i] = String.valueOf(ids[offset + i]);
            }

            // The selection argument is expected to be a column name, because " IN (...)" is
            // appended to it directly.
            String updateStatement = selection + " IN (" + placeholders(idsCount) + ")";
            success += contentResolver.update(uri, values, updateStatement, idsString);
            offset += idsCount;
        }

        return success;
    }

    /**
     * Builds a comma-separated list of "?" markers, for example 3 gives "?,?,?". A count of 0
     * gives an empty string.
     */
    public static String placeholders(int count) {
        if (count == 0) {
            return "";
        }

        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            placeholders.append(",?");
        }

        return placeholders.toString();
    }

    /**
     * True only for the plain "http" scheme when the last path segment is missing or does not end
     * in ".m3u8". For example, ".../live.ts" gives true, ".../index.m3u8" gives false, and any
     * "https" URI gives false.
     */
    public static boolean isNonPlaylistHttp(final Uri uri) {
        if (!"http".equals(uri.getScheme())) {
            return false;
        }

        String str = uri.getLastPathSegment();

        return str == null || !str.endsWith(".m3u8");
    }

    /**
     * A null-safe equality check: two nulls are equal, and a single null never equals a non-null
     * value.
     */
    public static boolean objectsEqual(final Object a, final Object b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Rebuilds an Intent from a bundle. The reserved keys "_uri" and "_action" become the intent's
     * data and action, and all other keys become extras. The two reserved keys are then removed so
     * they do not also appear as extras. A null bundle gives an empty Intent.
     */
    public static Intent intentFromBundle(final Bundle bundle) {
        final Intent intent = new Intent();
        if (bundle == null) {
            return intent;
        }

        Uri uri = bundle.getParcelable("_uri");
        if (uri != null) {
            intent.setData(uri);
        }
        intent.setAction(bundle.getString("_action"));
        intent.putExtras(bundle);
        intent.removeExtra("_uri");
        intent.removeExtra("_action");
        return intent;
    }

    /**
     * Escaping utility method.
     */
    public static URL toEncodedUrl(final String urlString) throws MalformedURLException, URISyntaxException {
        URL url = new URL(urlString);
        // A '%' anywhere in the string is taken to mean it is already encoded, so it is returned
        // as parsed. Otherwise the multi-part URI constructor quotes illegal characters and
        // toASCIIString encodes non-ASCII ones, so a space in the path becomes %20.
        if (url.toString().indexOf('%') < 0) {
            //URL URI wasn't encoded.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), url.getRef());
            url = new URL(uri.toASCIIString());
        }
        return url;
    }

    public static long getProxyId(Context context) {
        // Falls back to 0 when no proxy has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("proxy_id", 0L);
    }

    public static long insertProxy(final Context context, String name, String host, int port, int type) {
        Uri udpProxyBuilder = ProviderContract.getUris().udpProxiesUri();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("host", host);
        values.put("port", port);
        values.put("type", type);
        // The provider returns the new row's URI, and its trailing id segment is the value
        // returned.
        return ContentUris.parseId(context.getContentResolver().insert(udpProxyBuilder, values));
    }

    public static boolean isAssetUri(final String url) {
        return url != null && url.startsWith("file:///android_asset/");
    }

    public static boolean isFavoritesPlaylistId(final long playlistId) {
        // The favorites playlist is identified by id -2.
        return -2L == playlistId;
    }

    public static boolean isFavoritesUrl(final String url) {
        return "favorites://".equals(url);
    }

    /**
     * A local file (path or file: URL), which needs storage permission to read; not an app asset.
     */
    public static boolean isFileUrl(final String url) {
        if (url == null || isAssetUri(url) || isFavoritesUrl(url) || URLUtil.isContentUrl(url))
            return false;
        // Anything that is neither http nor ftp counts, so a bare path such as "/sdcard/list.m3u"
        // gives true.
        return URLUtil.isFileUrl(url) || !FileUtils.isHttpOrFtpUrl(url);
    }

    /**
     * Playlists that the app builds itself (the global favorites) rather than loads.
     */
    public static boolean isSpecialPlaylist(final long playlistId) {
        return isFavoritesPlaylistId(playlistId);
    }

    /**
     * The global favorites have no playlist to import, only their EPG to load.
     */
    public static boolean needsEmptyTvgLoader(final Playlist playlist) {
        return isFavorites(playlist);
    }

    public static void requestFileSelect(final Fragment fragment, final int requestCode) {
        FileChooser.INSTANCE.launchFilePicker(fragment, requestCode);
    }

    public static boolean isFavorites(final Playlist playlist) {
        // True only for id -2; the -1 check never changes the result, since -1 is not -2.
        return playlist.getId() != -1 && isFavoritesPlaylistId(playlist.getId());
    }

    public static boolean isNetworkSource(final String source) {
        // Returns true for any source that is neither the favorites URL nor an http or ftp URL,
        // such as a local path.
        return !isFavoritesUrl(source) && !FileUtils.isHttpOrFtpUrl(source);
    }

    public static boolean isXtreamPlaylist(final String source) {
        //http://host.example:8080/get.php?username=...&password=...&type=...
        try {
            Uri uri = Uri.parse(source);

            // Needs exactly one path segment, "get.php", plus non-empty username, password and
            // type query values. Any parse failure makes the result false.
            return uri.getPathSegments().size() == 1 &&
                    "get.php".equals(uri.getPathSegments().get(0)) &&
                    !StringUtils.isEmpty(uri.getQueryParameter("username")) &&
                    !StringUtils.isEmpty(uri.getQueryParameter("password")) &&
                    !StringUtils.isEmpty(uri.getQueryParameter("type"));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Walks the whole tree of child fragments depth-first and calls onHiddenChanged on each one. A
     * fragment that is not added passes nothing on to its own children.
     */
    public static void propagateHidden(Fragment fragment, boolean hidden) {
        if (!fragment.isAdded()) return;

        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            page.onHiddenChanged(hidden);
            propagateHidden(page, hidden);
        }
    }

    public static void openMarket(Context context, String appId) {
        try {
            // Tries the store app's market scheme first. If no activity handles it, the same app
            // id is opened on the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Returns the default for null, empty or unparsable text. A single leading '+' is removed
     * first, so "+42" gives 42 and "4x" gives the default.
     */
    public static int parseIntOr(final String string, final int defaultValue) {
        if (string == null || string.length() == 0) {
            return defaultValue;
        } else {
            int parsedValue;

            try {
                parsedValue = Integer.parseInt((string.charAt(0) == '+') ?
                        string.substring(1) : string);
            } catch (NumberFormatException e) {
                parsedValue = defaultValue;
            }

            return parsedValue;
        }
    }

    /**
     * @return logcat in string form
     * @throws IOException if error
     */
    public static String readLogcat() throws IOException {
        BufferedReader reader = null;
        try {
            // The "-d" flag makes logcat print the current buffer and exit, so the read loop ends
            // at end of stream.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder outLog = new StringBuilder();
            String separator = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                outLog.append(line).append(separator);
            }

            return outLog.toString();
        } finally {
            // The reader is closed even when reading fails, and the IOException still reaches the
            // caller.
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Opens a send chooser holding the given text as a plain-text message, with a fixed recipient
     * and subject. It throws ActivityNotFoundException if no app can handle it.
     */
    public static void sendLogReport(final String data, final Context context) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        Email.putExtra(Intent.EXTRA_SUBJECT, "IPTV log report");
        Email.putExtra(Intent.EXTRA_TEXT, data);
        context.startActivity(Email);
    }

    public static void saveProxy(final Context context, long rowId, String host, int port, int type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("proxy_id", rowId);
        editor.putString("proxy_ip_address", host);
        editor.putInt("proxy_port", port);
        editor.putInt("proxy_type", type);
        // apply writes the four proxy keys together and persists them in the background.
        editor.apply();
    }


    /**
     * Sets the brightness value placed into the window's LayoutParams screenBrightness, in [0..1].
     */
    public static void setScreenBrightness(@NonNull Activity activity, float brightness) {

        // Show at least 1% brightness
        if (brightness < 0.01f) {
            // Any value below 1%, including negative values, is raised to 0.01, so the window
            // never goes fully dark.
            brightness = 0.01f;
        }

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull DialogFragment dialogFragment) {
        showDialogTagged(fragmentManager, dialogFragment, true, null);
    }

    public static void showDialogTagged(@NonNull FragmentManager fragmentManager, @NonNull DialogFragment dialogFragment,
                                        boolean addToBackStack, String tag) {

        // A null tag falls back to "dialog", so untagged dialogs replace each other.
        if (tag == null) {
            tag = "dialog";
        }

        final FragmentTransaction ft = fragmentManager.beginTransaction();

        //close previous.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            // Removing an earlier fragment with the same tag in the same transaction keeps only
            // one copy of the dialog shown.
            ft.remove(prev);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        // show adds the dialog to the transaction and commits it.
        dialogFragment.show(ft, tag);
    }

    /**
     * The toast is skipped when the context is an activity that is finishing.
     */
    public static void showToast(@NonNull Context context, @StringRes int resId, int length) {

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Toast.makeText(context, resId, length).show();
    }

    /**
     * Returns 3 when every checked row passes the predicate, 1 when none pass, and 2 when the
     * results are mixed. Positions the cursor cannot move to are skipped. An empty list, or one
     * where no position is reachable, gives 1. Once both outcomes have been seen it returns 2 at
     * once, for example after a pass followed by a fail.
     */
    public static int computeSelectionState(final Cursor cursor, final List<Integer> positions, final Predicate<Cursor> predicate) {

        boolean passed = false;
        boolean negative = false;
        int result = 0;
        for (int position : positions) {
            if (cursor.moveToPosition(position)) {
                if (predicate.test(cursor)) {
                    passed = true;

                    if (result == 0) {
                        result = 3;
                    } else if (result == 1) {
                        result = 2;
                    }

                } else {
                    negative = true;

                    if (result == 0) {
                        result = 1;
                    } else if (result == 3) {
                        result = 2;
                    }
                }
            }

            if (passed && negative) {
                return 2;
            }
        }

        return result == 0 ? 1 : result;
    }

    public static String formatPercent(final int value) {
        // Turns whole percent into the locale's percent format, for example 45 gives 0.45, shown
        // as "45%".
        return NumberFormat.getPercentInstance().format((float)value / 100f);
    }

    /**
     *
     * @param uri udp or http.
     * @param localPort 127.0.0.1:port to serve as a local proxy.
     */
    public static Uri toLocalProxyUri(Uri uri, int localPort) {

        // The proxy URL keeps any user info from the source and points at the loopback address on
        // localPort.
        StringBuilder url = new StringBuilder("http://");

        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            url.append(userInfo).append('@');
        }
        url.append("127.0.0.1").append(':').append(localPort);

        Uri.Builder builder = Uri.parse(url.toString()).buildUpon();

        String uriStr;

        if ("udp".equals(uri.getScheme())) {
            builder.appendPath("udp");
            int port = uri.getPort();
            if (port == -1)
                port = 1234;

            uriStr = uri.getHost() + ":" + port;
        } else {
            builder.appendPath("http");
            uriStr = uri.toString().substring(7);
            if (userInfo != null && userInfo.length() < uriStr.length()) {
                uriStr = uriStr.substring(userInfo.length() + 1);
            }
        }

        // The remainder is appended as an already-encoded path, so its escapes are kept as they
        // are.
        builder.appendEncodedPath(uriStr);

        return builder.build();
    }
}
