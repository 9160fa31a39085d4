/*
 * Runs as a WorkManager job that opens the EPG url by scheme, reads it through a progress-counting
 * stream into SourceReader, and records the outcome in two tables: last_modified on the tvg
 * source-url row and last_updated on the app's EPG source rows. The TvgRequestTracker of the url
 * hears of each outcome: unchanged, success or error. The source-url row is read or created first
 * because its id names the cache directory and its stored time drives the HTTP conditional
 * request.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;

import app.stream.ProgressInputStream;
import epg.cache.EpgCache;
import epg.cache.LoaderContext;
import epg.cache.ParserFactory;
import epg.cache.SourceReader;
import epg.cache.model.ChannelSource;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.tvg.provider.contract.TvgUris;

/**
 * Imports one EPG source (input "url", "force") into the TV-guide provider. Progress 0..100 is
 * published as "progress". A non-forced import of an HTTP source that reports it unchanged ends
 * without reading it.
 */
public class ImportTvgWorker extends Worker {

    /**
     * -1 means nothing published yet, so the first call, even with 0, always sends progress.
     */
    private int lastProgress = -1;
    /**
     * Written by the worker thread and read by onStopped on another thread, hence volatile.
     */
    private volatile Thread thread;

    public ImportTvgWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Finished work first, so that the last entry of a URL is its running import if there is one.
     */
    static void sortInfos(List<WorkInfo> workInfos) {
        // Boolean.compare(b, a) puts finished work ahead of unfinished; the sort is stable, so
        // order within each group is kept.
        Collections.sort(workInfos, (a, b) -> Boolean.compare(b.getState().isFinished(), a.getState().isFinished()));
    }

    public static void updateProgress(ImportTvgWorker worker, int progress) {
        // Values over 100 are capped and only a change is published; e.g. 99, 100, 130 sends 99
        // and 100, then 130 becomes 100 and is skipped.
        progress = Math.min(progress, 100);
        if (progress != worker.lastProgress) {
            worker.lastProgress = progress;
            worker.setProgressAsync(new Data.Builder().putInt("progress", progress).build());
        }
    }

    private static long[] readSourceUrl(ContentResolver r, String url) {
        try (Cursor c = r.query(TvgUris.sourceUrls(), new String[]{"_id", "last_modified"}, "url=?",
                new String[]{url}, null)) {
            // Returns {id, last_modified}; a url not yet stored gets a new row with last_modified
            // 0, which later turns off the If-Modified-Since header.
            if (c != null && c.moveToFirst()) {
                return new long[]{c.getLong(0), c.getLong(1)};
            }
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("last_modified", 0L);
        return new long[]{ContentUris.parseId(r.insert(TvgUris.sourceUrls(), values)), 0};
    }

    private static long readLastUpdated(ContentResolver r, String url) {
        try (Cursor c = r.query(ProviderContract.getUris().tvgSourcesUri(), new String[]{"MAX(last_updated)"},
                "url=?", new String[]{url}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        thread = Thread.currentThread();
        Context context = getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String url = getInputData().getString("url");
        boolean force = getInputData().getBoolean("force", false);
        TvgRequestTracker tracker = TvgRequestTracker.get(url);

        ChannelSource source = null;
        LoaderContext loaderContext = null;
        InputStream input = null;
        try {
            long[] stored = readSourceUrl(resolver, url);
            long lastModified = 0;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Content urls give no modification time, so they fall through to the current time
            // below.
            if ("content".equals(scheme)) {
                input = resolver.openInputStream(uri);
            } else if ("file".equals(scheme)) {
                File file = new File(uri.getPath());
                lastModified = file.lastModified();
                input = new java.io.FileInputStream(file);
            } else {
                URLConnection connection = new URL(url).openConnection();
                if (connection instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) connection;
                    // Only a non-forced import with a known stored time sends If-Modified-Since.
                    if (!force && stored[1] > 0) {
                        http.setIfModifiedSince(stored[1]);
                    }
                    int code = http.getResponseCode();
                    // Not modified: the stored times are reported as done and nothing is read or
                    // written; finally still runs, with input null.
                    if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        http.disconnect();
                        source = new ChannelSource(stored[0], url, stored[1], readLastUpdated(resolver, url), null, null, null);
                        tracker.onImportDone(getId(), source, System.currentTimeMillis());
                        return Result.success();
                    }
                    // Error codes go to the catch path like any other failure; connections that
                    // are not HTTP skip these checks.
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                }
                lastModified = connection.getLastModified();
                input = new LengthInputStream(connection.getInputStream(), connection.getContentLength());
            }
            // A missing or zero modification time, e.g. from a content url or a server without
            // Last-Modified, becomes now, so the stored value stays positive.
            if (lastModified <= 0) {
                lastModified = System.currentTimeMillis();
            }
            source = new ChannelSource(stored[0], url, lastModified, readLastUpdated(resolver, url), null, null, null);

            loaderContext = new LoaderContext(resolver, force);
            // One cache directory per source-url id, e.g. tvg-7 for row 7.
            File dir = new File(context.getCacheDir(), "tvg-" + stored[0]);
            InputStream stream = new ProgressInputStream(new BufferedInputStream(input), new ImportProgressListener(this));
            new SourceReader(new ParserFactory(loaderContext, dir), source).read(stream);
            // A failure recorded in the loader context is rethrown here so it ends in the catch
            // path like one thrown by the reader.
            if (loaderContext.getError() != null) {
                throw loaderContext.getError();
            }

            ContentValues modified = new ContentValues();
            modified.put("last_modified", lastModified);
            // last_modified is saved only after a complete read, so a failed import keeps the old
            // time and the next run reads the source in full.
            resolver.update(TvgUris.sourceUrls(), modified, "_id=?", new String[]{String.valueOf(stored[0])});
            ContentValues updated = new ContentValues();
            updated.put("last_updated", System.currentTimeMillis());
            // Every EPG source row with this url is stamped, whether it belongs to one playlist or
            // to all.
            resolver.update(ProviderContract.getUris().tvgSourcesUri(), updated, "url=?", new String[]{url});

            // Update listeners restart loaders, which they may do on the main thread only.
            new Handler(Looper.getMainLooper()).post(() -> EpgCache.getInstance(context).invalidate());
            tracker.onSuccess();
            return Result.success();
        } catch (Exception e) {
            if (loaderContext != null) {
                loaderContext.cancel();
            }
            // A failure before the source was built, such as in readSourceUrl or while opening the
            // stream, is reported with id -1 and zero times.
            if (source == null) {
                source = new ChannelSource(-1, url, 0, 0, null, null, null);
            }
            tracker.onImportError(source, e, System.currentTimeMillis());
            return Result.failure();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            // Cleared so a later onStopped interrupts nothing.
            thread = null;
        }
    }

    /**
     * Tells, as available(), how many of the announced bytes are still to come, so that the
     * progress of a download can be measured.
     */
    private static final class LengthInputStream extends FilterInputStream {
        private long remaining;

        LengthInputStream(InputStream in, long length) {
            super(in);
            remaining = length;
        }

        @Override
        public int available() throws IOException {
            // While announced bytes remain it reports them, clamped to int; an unknown length (-1)
            // or a finished count falls back to the wrapped stream's value.
            return remaining > 0 ? (int) Math.min(remaining, Integer.MAX_VALUE) : super.available();
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                remaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Only bytes actually read count down; end of stream (-1) leaves remaining as it is.
            int count = super.read(b, off, len);
            if (count > 0) {
                remaining -= count;
            }
            return count;
        }
    }

    @Override
    public void onStopped() {
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }
}
