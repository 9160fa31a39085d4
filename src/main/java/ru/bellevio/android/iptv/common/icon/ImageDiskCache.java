/*
 * Disk LRU cache of bitmaps keyed by the MD5 hex of their URI. Each entry holds the URI string at
 * index 0, checked on read, and the PNG-encoded bitmap at index 1. Reads and writes swallow
 * errors, so a failure acts as a miss or a skipped store.
 */
package ru.bellevio.android.iptv.common.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lib.iptv.core.codec.HexEncoder;

@SuppressWarnings("WeakerAccess")
public class ImageDiskCache {
    private final DiskLruCache cache;

    /**
     * Size is one fiftieth of the volume holding dir, clamped to 5 to 50 MiB, e.g. a 1 GiB volume
     * gives about 20.5 MiB. If StatFs rejects the path, the 5 MiB default is used. If open fails,
     * the field stays null, and each get or put then throws inside its own try and is ignored.
     */
    public ImageDiskCache(File dir) {
        long cacheSize = 5 * 1024 * 1024L;
        DiskLruCache cache = null;
        try {
            try {
                StatFs stat = new StatFs(dir.getAbsolutePath());
                cacheSize = (long) stat.getBlockCount() * stat.getBlockSize() / 50;
            } catch (IllegalArgumentException e) {
                //Ignore
            }
            // Version 1, with two values per entry.
            cache = DiskLruCache.open(dir, 1, 2, Math.max(Math.min(cacheSize, 50 * 1024 * 1024L), 5 * 1024 * 1024L));
        } catch (IOException e) {
            // Ignore
        }
        this.cache = cache;
    }

    /**
     * The digest turns any URI into a fixed-length key of characters DiskLruCache accepts. Java
     * platforms must support MD5 and UTF-8, so the catches are not expected to run.
     */
    private static String md5Key(String key) {
        try {
            final byte[] bytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return HexEncoder.encode(bytes, false);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public Bitmap getBitmap(String uri) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            final String key = md5Key(uri);
            snapshot = cache.get(key);
            if (snapshot == null)
                return null;
            // A stored URI that differs from the requested one, as when two URIs share a digest,
            // counts as a miss.
            if (!uri.equals(snapshot.getString(0)))
                return null;
            InputStream in = snapshot.getInputStream(1);
            if (in == null)
                return null;
            return BitmapFactory.decodeStream(new BufferedInputStream(in));
        } catch (Exception e) {
            return null;
        } finally {
            // Closed only after decoding, since the input stream belongs to the snapshot.
            if (snapshot != null)
                snapshot.close();
        }
    }

    public void putBitmap(String uri, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            final String key = md5Key(uri);
            // A null editor, returned while the entry is already being edited, skips the store.
            editor = cache.edit(key);
            if (editor == null)
                return;

            editor.set(0, uri);
            BufferedOutputStream out = null;
            boolean compressed = false;
            try {
                out = new BufferedOutputStream(editor.newOutputStream(1));
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
            }
            // Committed only when PNG compression succeeded; otherwise aborted, so no half-written
            // entry becomes readable.
            if (compressed)
                editor.commit();
            else
                editor.abort();

        } catch (Exception e) {
            if (editor != null)
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
        }
    }
}
