/*
 * Entry point of the update flow: start launches UpdateService, which later reports through
 * notifyListeners, and install hands the cached apk to the system package installer. Listeners sit
 * in a static list guarded by the class lock and are added at most once. When updates are
 * unsupported, turned off without force, or the service cannot be started, start replies to
 * listeners with null right away so they still get an answer.
 */
package ru.bellevio.android.iptv.common.updates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public final class UpdateManager {

    private static final String logTag = "f";
    private static final List<UpdateListener> listeners = new ArrayList<>();

    private UpdateManager() {

    }

    public static void start(Activity activity, boolean force) {
        if (!((IptvApplication)activity.getApplication()).isUpdatesSupported()) {
            notifyListeners(null);
            return;
        }

        // force skips this opt-out check here and the three-day interval inside UpdateService.
        if (!force && !AppPreferences.getInstance(activity).isEnableCustomUpdates()) {
            notifyListeners(null);
            return;
        }

        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("force", force);
        try {
            activity.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(logTag, "Call from background process");
            notifyListeners(null);
        }
    }

    public static void install(Activity activity) {
        File apk = UpdateService.getCachedApk(activity);
        // With no cached apk, or one that is not a newer same-signed build, the call does nothing.
        if (apk == null)
            return;

        Intent intent;
        // From Android 7 a file URI can't be handed to another app, so the apk goes out as a
        // FileProvider content URI with temporary read permission; older versions use the plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = activity.getApplicationContext();
            Uri contentUri = FileProvider.getUriForFile(
                    activity, appContext.getPackageName() + ".FileProvider", apk);

            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(contentUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            Uri uri = Uri.fromFile(apk);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(intent);
    }

    static void notifyListeners(File downloaded) {
        synchronized (UpdateManager.class) {
            // A copy: a listener may remove itself when told (UpdateActivity does).
            for (UpdateListener listener : new ArrayList<>(listeners))
                listener.onUpdateDownloaded(downloaded);
        }
    }

    public static void addListener(UpdateListener listener) {
        synchronized (UpdateManager.class) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public static void removeListener(UpdateListener listener) {
        synchronized (UpdateManager.class) {
            listeners.remove(listener);
        }
    }
}
