/*
 * Background worker that checks for, downloads and verifies an app update, then reports the result
 * on the main thread. onHandleIntent runs a check when forced or due, loads the config, and when
 * the offered version code exceeds the installed one downloads the apk to external app storage
 * unless that version was already fetched. A file is accepted only as a higher version of the same
 * package with matching signatures; the result goes into the static cachedApk, which getCachedApk
 * otherwise fills lazily from disk. Each run ends with exactly one listener notification.
 */
package ru.bellevio.android.iptv.common.updates;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import app.util.io.FileUtils;

public class UpdateService extends IntentService {

    public static final int DEFAULT_FLAGS;
    static {
        DEFAULT_FLAGS = 0;
    }

    private static final String logTag = UpdateService.class.getSimpleName();

    /**
     * Null until first resolved; afterwards it holds the verified apk or an empty reference, so
     * the disk and package checks run once per process until a download replaces it.
     */
    private static AtomicReference<File> cachedApk;

    /**
     * Built on the thread that constructs the service, the main thread, so posted notifications
     * run there rather than on the worker thread.
     */
    private final Handler handler = new Handler();

    public UpdateService() {
        super(UpdateService.class.getSimpleName());
    }

    public static File getCachedApk(Context context) {
        if (cachedApk == null) {
            File file = getUpdateFile(context);
            // A file left from an earlier run counts only if it still outranks the installed
            // build, so an apk that is already installed is ignored.
            if (file != null && file.exists() && isNewerVersion(context, file))
                cachedApk = new AtomicReference<>(file);
            else
                cachedApk = new AtomicReference<>();
        }

        return cachedApk.get();
    }

    @Nullable
    public static PackageInfo getDownloadedPackageInfo(Context context) {
        File file = getCachedApk(context);
        if (file == null)
            return null;

        PackageManager pm = context.getPackageManager();
        return pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
    }

    private static File getUpdateFile(Context context) {
        // Null when external storage is unavailable; onHandleIntent then skips the download.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null)
            return null;

        File updateDir = new File(externalDir, "update");
        if (!updateDir.exists())
            updateDir.mkdirs();

        return new File(updateDir, "update.apk");
    }

    private static boolean isNewerVersion(Context context, File apk) {
        PackageInfo info = context
                .getPackageManager()
                .getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);

        if (info != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo current = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // All three must hold: higher versionCode, same package name, identical signature
                // sets. Example: installed code 41 and archive 42 from the same package and key
                // passes; archive 41 fails.
                return current.versionCode < info.versionCode
                        && current.packageName.equals(info.packageName)
                        && hasSameSignatures(current, info);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(logTag, "Update failed 2", e);
            }
        }
        return false;
    }

    private static boolean hasSameSignatures(PackageInfo current, PackageInfo archive) {
        // Missing signature data on either side counts as a mismatch rather than two equal empty
        // sets.
        if (current.signatures == null || current.signatures.length == 0
                || archive.signatures == null || archive.signatures.length == 0)
            return false;
        return new HashSet<>(Arrays.asList(current.signatures))
                .equals(new HashSet<>(Arrays.asList(archive.signatures)));
    }

    private void notifyListeners(File file) {
        handler.post(new NotifyUpdateRunnable(file));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean notified = false;
        boolean force = intent != null && intent.getBooleanExtra("force", false);
        UpdateChecker checker = UpdateChecker.getInstance(this);
        if (force || checker.shouldCheckForUpdates()) {
            // The time is recorded before loading, so a failed attempt still waits the full
            // interval before the next unforced check.
            checker.setLastCheckTime(System.currentTimeMillis());
            try {
                UpdateInfo info = checker.loadConfig();
                if (info.isEnabled()) {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    final int version = pi.versionCode;
                    final int versionCode = info.getVersionCode();
                    if (version < versionCode) {
                        final File apkFile = getUpdateFile(this);
                        if (apkFile != null) {
                            final URL apkUrl = info.getApkUrl();
                            checker = UpdateChecker.getInstance(this);
                            // an apk of the same version downloaded earlier is reused
                            boolean alreadyDownloaded = apkFile.exists()
                                    && checker.getLastDownloadedVersion() == versionCode;
                            // A stale file is deleted before writing; the version is recorded only
                            // after the copy completes, so an interrupted download is fetched
                            // again next time.
                            if (!alreadyDownloaded) {
                                if (apkFile.exists())
                                    //noinspection ResultOfMethodCallIgnored
                                    apkFile.delete();
                                BufferedInputStream is = null;
                                FileOutputStream os = null;
                                try {
                                    is = FileUtils.openStream(apkUrl, null);
                                    os = new FileOutputStream(apkFile);
                                    FileUtils.copy(is, os);
                                    checker.setLastDownloadedVersion(versionCode);
                                } finally {
                                    if (is != null)
                                        try {
                                            is.close();
                                        } catch (IOException ignore) {
                                        }
                                    if (os != null)
                                        try {
                                            os.close();
                                        } catch (IOException ignore) {
                                        }
                                }
                            }

                            // check after download
                            cachedApk = isNewerVersion(this, apkFile)
                                    ? new AtomicReference<>(apkFile)
                                    : new AtomicReference<File>();
                            // Posts the verified file, or null when the download is not a newer
                            // same-signed build, replacing any earlier cached result.
                            notifyListeners(cachedApk.get());
                            notified = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(logTag, "Update failed", e);
            }
        }

        // Reached when no check ran, nothing newer was offered, storage was unavailable or the
        // check failed: an earlier download still newer than the installed build is offered again.
        if (!notified) {
            PackageInfo info = getDownloadedPackageInfo(this);
            if (info != null) {
                try {
                    PackageInfo current = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Only the version is compared here; getCachedApk has already required a
                    // matching package and signatures.
                    if (current.versionCode < info.versionCode) {
                        notifyListeners(getCachedApk(this));
                        notified = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(logTag, "Update failed 2", e);
                }
            }

            // Listeners get an answer on every run; null means no update is available.
            if (!notified)
                notifyListeners(null);
        }
    }
}
