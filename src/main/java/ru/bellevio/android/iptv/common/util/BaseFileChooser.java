/*
 * Provides the shared FileChooser handling for a picked image and a picked playlist file. A picked
 * image is copied into the channel icon cache under the channel id, and the cached copy is stored
 * as the logo for the channel name. A picked file URI is handed straight to the player with
 * automatic catchup detection.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

public abstract class BaseFileChooser extends FileChooser {
    protected BaseFileChooser() {
    }

    @Override
    protected void saveImage(Activity activity, @NonNull Intent data, Long id, String name) {
        Uri uri = data.getData();
        if (uri != null) {
            try {
                Uri cached = FileUtils.cacheChannelIcon(activity,
                        uri, String.valueOf(id));
                new ChannelDbHelper(activity).updateLogoAsync(name, cached);
            } catch (Exception e) {
                // The toast is skipped when the activity is already finishing.
                if (!activity.isFinishing())
                    Toast.makeText(activity, activity.getText(
                            R.string.cannot_load_image),
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void handleUri(Activity activity, Uri uri) {
        // Only content URIs can carry a persistable grant, which keeps the URI readable after the
        // app restarts. A failed grant does not stop playback.
        if (URLUtil.isContentUrl(uri.toString())) {
            try {
                activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                // ignored
            }
        }
        // No name is passed here. parsePlaylist looks up a display name for content URIs whenever
        // the name extra is absent.
        PlaylistLauncher.startPlayer(activity, uri, null, new CatchupSettings(CatchupType.AUTODETECT, null, -1));
    }
}
