/*
 * Picks playlists, documents and channel images through activity results and turns the returned
 * URIs into opened playlists or stored logos. init installs one shared INSTANCE, either a
 * LegacyFileChooser or a DocumentFileChooser, and subclasses supply the intents to launch and the
 * result handling. Each public pick method starts a picker with a fixed request code (104 image,
 * 101 file, 102 document), and onActivityResult dispatches on that same code, so the host must
 * forward its results here. For an image pick, the channel id and name are kept in fields between
 * launch and result.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.loader.PlaylistEntry;

public abstract class FileChooser {

    private Long pendingId;
    private String pendingName;
    public static FileChooser INSTANCE;

    public static void init(IptvApplication app) {
        // Legacy is chosen when isManageStorageGranted is true or when the API level is below 30.
        // For example, API 33 with a false check gets DocumentFileChooser, while API 29 always
        // gets LegacyFileChooser.
        INSTANCE = isManageStorageGranted(app) ? new LegacyFileChooser() :
                Build.VERSION.SDK_INT >= 30 ? new DocumentFileChooser() : new LegacyFileChooser();
    }

    public static boolean isManageStorageGranted(IptvApplication app) {
        boolean haveManageStoragePermission = false;

        // Off API 30+ or without a limited documents UI, the result is false without querying the
        // package.
        if (Build.VERSION.SDK_INT >= 30 && DeviceUtils.hasLimitedDocumentsUi(app)) {
            PackageManager pm = app.getPackageManager();
            String packageName = app.getPackageName();
            try {
                // GET_PERMISSIONS is needed so that requestedPermissions is filled in. Any
                // exception leaves the result false.
                PackageInfo packageInfo = pm.getPackageInfo(
                        packageName,
                        PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    haveManageStoragePermission =
                            com.google.android.gms.cast.framework.f_2.h(packageInfo.requestedPermissions,
                                            "android.permission.MANAGE_EXTERNAL_STORAGE");
                }

            } catch (Exception ignored) {
            }
        }
        return haveManageStoragePermission;
    }

    public abstract Fragment createFragment();

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are dropped. After a cancelled image pick, pendingId stays
        // set until the next pickImageFor overwrites it.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        switch (requestCode) {
            case 104:
                // image
                if (pendingId != null) {
                    saveImage(activity, data, pendingId, pendingName);
                    pendingId = null;
                    pendingName = null;
                }
                break;
            case 101:
                // file
                Uri uri = data.getData();
                if (uri != null) {
                    handleUri(activity, uri);
                }
                break;
            case 102:
                // document
                uri = data.getData();
                if (uri != null) {
                    try {
                        // Taking the persistable grant keeps the document readable across
                        // restarts. Failing to take it does not block opening.
                        if (URLUtil.isContentUrl(uri.toString())) {
                            try {
                                activity.getContentResolver().takePersistableUriPermission(uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception ignored) {
                            }
                        }
                        PlaylistEntry entry = PlaylistEntry.parse(uri.toString());

                        // Document picks always open with EPG enabled.
                        openPlaylistFile(entry, true, activity);
                    } catch (IOException e) {
                        // An IOException from parsing or opening shows a toast; exceptions of
                        // other types are not caught here.
                        IptvUtils.showToast(activity, R.string.cannot_open_file, Toast.LENGTH_LONG);
                    }
                }
                break;
        }
    }

    public abstract void launchFilePicker(Fragment fragment, int code);

    protected abstract void startActivityPick(Activity activity, int code);

    public void pickImageFor(Activity activity, long id, String name) {
        // The id is boxed into a Long, so a null pendingId can mean that no image pick is pending.
        this.pendingId = id;
        this.pendingName = name;
        startActivityPick(activity, 104);
    }

    public void chooseFile(Fragment fragment) {
        startFragmentPick(fragment, 101);
    }

    protected abstract void startFragmentPick(Fragment fragment, int code);

    public void chooseDocument(Fragment fragment) {
        startDocumentPick(fragment, 102);
    }

    protected abstract void startDocumentPick(Fragment fragment, int code);

    protected abstract void saveImage(Activity activity, @NonNull Intent data, Long id, String name);

    protected abstract void handleUri(Activity activity, Uri uri);

    /**
     * Unlike the document result path, failures here are silent.
     */
    public void openPlaylist(Context context, PlaylistEntry entry, boolean enableEpg) {
        try {
            openPlaylistFile(entry, enableEpg, context);
        } catch (IOException ignored) {
        }
    }

    protected abstract void openPlaylistFile(@NonNull PlaylistEntry entry, boolean enableEpg, Context context) throws IOException;
}
