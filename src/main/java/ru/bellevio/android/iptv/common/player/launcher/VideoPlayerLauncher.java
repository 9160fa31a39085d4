package ru.bellevio.android.iptv.common.player.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Plain video files (not live streams) are handed to the system's video player.
 */
public final class VideoPlayerLauncher {
    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".mkv", ".avi", ".mov", ".webm", ".wmv", ".flv", ".3gp", ".m4v", ".mpg", ".mpeg"};

    private VideoPlayerLauncher() {
    }

    public static boolean mayBeVideoUrl(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null)
            return false;
        path = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension))
                return true;
        }
        return false;
    }

    /**
     * Returns false when no application can play the video.
     */
    public static boolean play(Activity activity, PlayCommand command) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(command.getUri(), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, command.getChannelOptions().getName());
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
