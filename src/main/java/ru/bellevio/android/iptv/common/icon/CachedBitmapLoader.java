/*
 * Picasso Downloader that first looks the URI up in a disk cache of decoded bitmaps. On a miss it
 * fetches the URI over HTTP, decodes it and stores it back. Responses built from the cache are
 * flagged as cached and network ones as not.
 */
package ru.bellevio.android.iptv.common.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.io.FileUtils;

public class CachedBitmapLoader implements Downloader {

    /**
     * Keyed by the full URI string, and the same string is used for lookup and for store.
     */
    private final ImageDiskCache cache;

    public CachedBitmapLoader(File dir) {
        this.cache = new ImageDiskCache(dir);
    }

    @Override
    public Downloader.Response load(Uri uri, int sizeHint) throws IOException {
        String uriString = uri.toString();
        Bitmap bitmap = cache.getBitmap(uriString);
        if (bitmap != null) {
            return new Downloader.Response(bitmap, true);
        }

        final HttpURLConnection connection = FileUtils.openConnection(new URL(uri.toString()), null);
        int code = connection.getResponseCode();
        // Any status of 300 or above, redirects included, becomes a ResponseException carrying the
        // code, e.g. "404 Not Found".
        if (code >= 300) {
            connection.disconnect();
            throw new Downloader.ResponseException(code + " " + connection.getResponseMessage(), sizeHint, code);
        }

        final InputStream in = new BufferedInputStream(connection.getInputStream());
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        // A stream that doesn't decode yields a null bitmap, which is not cached but is still
        // returned in the response.
        if (bitmap != null) {
            cache.putBitmap(uriString, bitmap);
        }

        return new Downloader.Response(bitmap, false);
    }

    @Override
    public void shutdown() {
    }
}
