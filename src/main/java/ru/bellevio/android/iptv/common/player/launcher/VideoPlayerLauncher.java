package ru.bellevio.android.iptv.common.player.launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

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
     * Returns false when no application can play the video. A local file (a recording) plays in
     * the application's own player: a file URI may not leave the application.
     */
    public static boolean play(FragmentActivity activity, PlayCommand command) {
        if ("file".equals(command.getUri().getScheme())) {
            PlayerLauncher.launch(activity, command);
            return true;
        }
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
