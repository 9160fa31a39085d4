/*
 * Keeps a local copy of a remote file current. getFile downloads the file on the calling thread
 * when it is absent. Otherwise, at most about once per hour, getFile starts a daemon thread that
 * downloads into a '.tmp' sibling and moves it to '.new'. The next getFile call swaps '.new' into
 * place. The lock guards both renames and the syncing flag, and the last-sync time lives in a
 * private preferences file per package.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class FileSync {

    private static final String TAG = "b0";
    private final Object lock = new Object();

    private final File file;
    private final URL url;
    private final Context context;

    private final SharedPreferences prefs;
    private final String prefsKey;

    /**
     * Set by claimSync before a sync thread starts and cleared in SyncTask's finally, so a failed
     * sync can't leave it stuck; volatile lets getFile read it without the lock.
     */
    private volatile boolean syncing = false;

    public FileSync(File file, URL url, Context context, String prefsKey) {
        this.file = file;
        this.url = url;
        this.context = context;

        this.prefs = context.getSharedPreferences(context.getPackageName() + "_filesync", Context.MODE_PRIVATE);
        this.prefsKey = prefsKey;
    }

    static void runSync(FileSync fileSync) {
        final File tmp = fileSync.siblingFile(".tmp");
        final File newFile = fileSync.siblingFile(".new");

        tmp.delete();

        try {
            // The tmp file is staged as '.new' only when the returned value differs from the local
            // file's timestamp, so the file in use is never overwritten here.
            if (FileUtils.downloadIfModified(tmp, fileSync.url, fileSync.file.lastModified()) != fileSync.file.lastModified()) {
                synchronized (fileSync.lock) {
                    newFile.delete();
                    tmp.renameTo(newFile);
                }
            }

            // The sync time is stored even when nothing changed, but not on IOException, so a
            // failed sync is retried on a later getFile.
            fileSync.prefs
                    .edit()
                    .putLong(fileSync.prefsKey, System.currentTimeMillis())
                    .commit();
        } catch (IOException e) {
            Log.w(TAG, "File sync failed for '" + fileSync.url + "'", e);

            tmp.delete();
        }
    }

    private File siblingFile(String suffix) {
        return new File(file.getParent(), file.getName() + suffix);
    }

    private boolean claimSync() {
        synchronized (lock) {
            // Testing and setting under the lock lets only one caller win when several see syncing
            // false at once.
            if (syncing) return false;
            syncing = true;
            return true;
        }
    }

    public File getFile() {
        final File newFile = siblingFile(".new");
        // A finished background download is promoted first, under the lock so it can't interleave
        // with runSync's own rename.
        if (newFile.exists()) synchronized (lock) {
            file.delete();
            newFile.renameTo(file);
        }

        // With no local copy, any IOException makes this return null and stores no sync time.
        if (!file.exists()) {
            try {
                FileUtils.downloadIfModified(file, url, file.lastModified());
                prefs.edit().putLong(prefsKey, System.currentTimeMillis()).commit();
                return file;
            } catch (IOException e) {
                return null;
            }
        }

        final long prevSync = prefs.getLong(prefsKey, 0L);
        // Example: with the last sync at 1,000,000 ms, a call at 4,000,000 skips (4,600,000 is not
        // less), while a call at 4,700,000 may start one. A missing time reads as 0 and so always
        // qualifies.
        if (prevSync + AlarmManager.INTERVAL_HOUR < System.currentTimeMillis() && !syncing) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting() && claimSync()) {
                Thread syncThread = new Thread(new SyncTask(), "FileSyncThread");
                syncThread.setDaemon(true);
                syncThread.setPriority(3);
                syncThread.start();
            }
        }

        return file;
    }

    private final class SyncTask implements Runnable {
        @Override
        public void run() {
            try {
                runSync(FileSync.this);
            } catch (Throwable t) {
                Log.w("Syncronization failed", t);
            } finally {
                syncing = false;
            }
        }
    }
}
