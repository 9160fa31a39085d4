/*
 * Base class that loads one playlist through a subclass's doLoad into a PlaylistImporter and turns
 * the outcome into an ImportResult. On success load triggers an EPG refresh for the playlist and
 * returns the importer's LoadResult. On failure it checks whether the playlist already has
 * channels: if not, it builds a localized error message from the kind of source and the exception;
 * if so, it drops the error, still asks the TVG manager to refresh, and reports whether the
 * playlist has ever been updated. openStream gives subclasses one way to read asset, content,
 * local and remote sources.
 */
package ru.bellevio.android.iptv.common.loader;

import OnlineTV.iptv.R;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.concurrent.CancellationException;

import app.playlist.m3u.InvalidFormatException;
import app.playlist.AsyncSaver.LoadOwner;
import app.util.io.FileUtils;
import app.util.ParserOptions;
import lib.iptv.data.provider.query.SelectionBuilder;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.loader.TvgRequestTracker.TvgUpdateCause;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.EpgSources;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public abstract class PlaylistLoader {
    private final String TAG = PlaylistLoader.class.getSimpleName();
    /**
     * Set from outside through setCancelled and only read in onLoadFailed, where it is passed to
     * the TVG refresh and decides whether update_time is queried.
     */
    private boolean cancelled;
    private final Context context;
    private final LoadOwner source;
    private final Playlist playlist;
    private final ParserOptions stopCheck;

    public PlaylistLoader(Context appContext, PlaylistListener listener, final Playlist playlist,
                          final LoadOwner source, final ParserOptions stopCheck) {
        context = appContext;
        this.playlist = playlist;
        this.source = source;
        this.stopCheck = stopCheck;
    }

    /**
     * Walks getCause to the innermost throwable and picks the message by its type. The loop also
     * stops on a throwable that reports itself as its own cause, which would otherwise loop
     * forever.
     */
    private String describeError(Exception e, String source) {
        Throwable cause = e;
        while (cause != null) {
            final Throwable nextCause = cause.getCause();
            if (nextCause == null || cause == nextCause) {
                break;
            }
            cause = nextCause;
        }

        final Context context = getContext();

        final String message;
        if (cause instanceof FileNotFoundException) {
            message = String.format(context.getString(R.string.file_not_found), source);
        } else if (cause instanceof SecurityException) {
            message = String.format(context.getString(R.string.cannot_open_file), source);
        } else if (cause instanceof InvalidFormatException) {
            message = context.getString(R.string.invalid_file_format);
        } else {
            // Unrecognized root causes are shown as their class name and message.
            message = cause.toString();
        }

        return message;
    }

    /**
     * On cancellation the rows collected so far are flushed but finish is skipped. Any exception,
     * including that cancellation, then makes the outer catch call cancel and rethrow the
     * exception to load.
     */
    private LoadResult loadPlaylist() {
        final var importer = new PlaylistImporter(context, playlist, source);

        try {
            try {
                doLoad(importer);
            } catch (CancellationException e) {
                importer.flush();
                throw e;
            }
            importer.flush();
            importer.finish();
            return importer.getInfo();
        } catch (Exception e) {
            importer.cancel();
            throw e;
        }
    }

    /**
     * Counts at most one channel row for this playlist, because any single row is enough to decide
     * between reporting an error and keeping the old channels.
     */
    private ImportResult onLoadFailed(Exception e) {
        final long playlistId = playlist.getId();
        ImportResult result;
        boolean channelsEmpty = true;

        String error;

        final SelectionBuilder selection = new SelectionBuilder();
        selection.where("playlist_id=?", String.valueOf(playlistId));
        final var cursor = context.getContentResolver().query(
                ProviderContract.getUris().channelsUri(),
                new String[]{"_id"},
                selection.getSelection(),
                selection.getSelectionArgs(),
                "channels._id LIMIT 1");

        // A null cursor leaves channelsEmpty true, so the failure is reported as an error.
        if (cursor != null) {
            channelsEmpty = cursor.getCount() == 0;
            cursor.close();
        }

        if (channelsEmpty) {
            final String sourceString = playlist.getUrl();
            String message = context.getString(R.string.failed_to_load_channels) + ":\n";

            if (IptvUtils.isNetworkSource(sourceString)) {
                message += describeError(e, sourceString);
            } else if (IptvUtils.isAssetUri(sourceString)){
                message += describeError(e, sourceString.indexOf("file:///android_asset/") != -1 ? sourceString.substring(22) : sourceString);
            } else if (URLUtil.isContentUrl(sourceString)) {
                message += String.format(context.getString(R.string.cannot_open_file), playlist.getName());
            } else {
                // Sources that are neither network, asset nor content URLs are told apart by the
                // exception type itself, without the root-cause walk.
                if (e instanceof MalformedURLException || e instanceof URISyntaxException) {
                    message += String.format(context.getString(R.string.invalid_address), sourceString);
                } else if (e instanceof FileNotFoundException) {
                    message += String.format(context.getString(R.string.file_not_found_on_server), sourceString);
                } else if (e instanceof InvalidFormatException) {
                    message += context.getString(R.string.invalid_file_format);
                } else {
                    message += context.getString(R.string.server_connection_error);
                }
            }

            error = message;
            result = null;
        } else {
            // Ignore any error if there are channels
            boolean neverUpdated = true;
            final String fileOrUrl = playlist.getUrl();

            // The refresh runs even though the load failed, so EPG data can still follow the
            // existing channels.
            TvgImportManager.getInstance(context).refreshIfCurrent(playlistId,
                    fileOrUrl, cancelled, TvgUpdateCause.updated_playlist_restore);
            if (!cancelled) {
                long updateTime = 0;

                final Cursor playlistCursor = context.getContentResolver().query(
                        ProviderContract.getUris().playlistUri(playlist.getId()),
                        new String[]{"update_time"},
                        null,
                        null,
                        null);

                if (playlistCursor != null) {
                    if (playlistCursor.moveToFirst()) {
                        updateTime = playlistCursor.getLong(playlistCursor.getColumnIndex("update_time"));
                    }
                    playlistCursor.close();
                }

                // Defaults to true when cancelled, when the cursor is null, or when no playlist
                // row is found.
                neverUpdated = updateTime == 0;
            }

            result = new ImportResult(new LoadResult(playlistId, false, neverUpdated), null);
            error = null;
        }
        // Exactly one of result and error is non-null here, so the failure path yields either a
        // LoadResult or an error string, never both.
        return result != null ? result : new ImportResult(null, error);
    }

    private ImportResult onLoadSuccess(long playlistId, String sourceString, LoadResult info, boolean cancelled) {
        TvgImportManager.getInstance(context).refreshIfCurrent(playlistId,
                sourceString, cancelled, TvgUpdateCause.update_playlist_success);
        EpgSources.refreshUrls(context, playlistId);

        return new ImportResult(info, null);
    }

    public ParserOptions getStopCheck() {
        return stopCheck;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Newlines are stripped and the URI trimmed first. Asset URIs open from the app assets,
     * content URIs through the content resolver, and sources for which isNetworkSource is true are
     * opened with FileInputStream. Everything else goes through FileUtils with the encoded URL and
     * the configured user agent.
     */
    protected BufferedInputStream openStream(String sourceUri) throws IOException, URISyntaxException {
        sourceUri = sourceUri.replaceAll("\n", "").trim();
        return IptvUtils.isAssetUri(sourceUri) ?
                new BufferedInputStream(context.getResources().getAssets().open(
                        sourceUri.indexOf("file:///android_asset/") != -1 ?
                                sourceUri.substring(22) : sourceUri)) :
                URLUtil.isContentUrl(sourceUri) ?
                        new BufferedInputStream(context.getContentResolver()
                                .openInputStream(Uri.parse(sourceUri))) :
                        IptvUtils.isNetworkSource(sourceUri) ?
                                new BufferedInputStream(new FileInputStream(sourceUri)) :
                                FileUtils.openStream(IptvUtils.toEncodedUrl(sourceUri),
                                        AppPreferences.getInstance(context).getUserAgent());
    }
    public Playlist getPlaylist() {
        return playlist;
    }

    @Nullable
    public ImportResult load() {
        final String sourceUri = playlist.getUrl();
        final long playlistId = playlist.getId();

        try {
            return onLoadSuccess(playlistId, sourceUri, loadPlaylist(), true);
        } catch (InvalidFormatException e) {
            return onLoadFailed(e);
        } catch (Exception e) {
            return onLoadFailed(e);
        } catch (Throwable e) {
            return onLoadFailed(new RuntimeException(e));
        }
    }

    protected abstract void doLoad(PlaylistImporter importer);

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
