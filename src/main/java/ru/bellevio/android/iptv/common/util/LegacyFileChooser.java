/*
 * Implements FileChooser for direct file access; init uses it below API 30 or when
 * isManageStorageGranted is true. File and document picks both open the app's own
 * SelectFileActivity, and images come from the MediaStore image picker. Opening a playlist only
 * records its URL as an EPG source, without the content-URI copying that DocumentFileChooser does.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;

import ru.bellevio.android.iptv.common.FileChooserFragment;
import ru.bellevio.android.iptv.common.SelectFileActivity;
import ru.bellevio.android.iptv.common.loader.PlaylistEntry;
import ru.bellevio.android.iptv.common.tvg.EpgSources;

public final class LegacyFileChooser extends BaseFileChooser {
    @Override
    public Fragment createFragment() {
        return new FileChooserFragment();
    }

    @Override
    public void launchFilePicker(Fragment fragment, int code) {

        Context context = fragment.getContext();
        String type = AppPreferences.getInstance(context).getConfigurationPath();
        File tmp = new File(type);
        String str;
        // The saved configuration path is the starting folder only when it is both readable and
        // writable. Otherwise the external storage root is used; for example, a path on a removed
        // SD card falls back to the root.
        if (((tmp.canWrite()) && (tmp.canRead())))
            str = type;
        else
            str = Environment.getExternalStorageDirectory().getAbsolutePath();
        Intent intent = new Intent(context, SelectFileActivity.class);
        // The starting folder is passed under the FILEPATH_SELECT key.
        intent.putExtra("FILEPATH_SELECT", str);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void startActivityPick(Activity activity, int code) {
        activity.startActivityForResult(
                new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                code);
    }

    @Override
    protected void startFragmentPick(Fragment fragment, int code) {
        // Unlike launchFilePicker, this intent sets no FILEPATH_SELECT extra.
        fragment.startActivityForResult(
                new Intent(fragment.getContext(),
                        SelectFileActivity.class),
                code);
    }

    @Override
    protected void startDocumentPick(Fragment fragment, int code) {
        // This is the same intent as startFragmentPick; only the request code tells
        // onActivityResult which handler to run.
        fragment.startActivityForResult(
                new Intent(fragment.getContext(),
                        SelectFileActivity.class),
                code);
    }

    @Override
    public void openPlaylistFile(@NonNull PlaylistEntry entry, boolean enableEpg, Context context) {
        EpgSources.saveSource(context, entry.url, entry.originalUrl, enableEpg);
    }
}
