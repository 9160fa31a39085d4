package ru.bellevio.android.iptv.common.player.external;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Streams whose scheme the internal players do not open (for example acestream:// or sop://) are
 * handed to whichever application handles that scheme.
 */
public final class ExternalPlayback {
    private static final List<String> INTERNAL_SCHEMES = Arrays.asList(
            "http", "https", "udp", "rtp", "rtsp", "rtmp", "rtmps", "mms", "mmsh", "file", "content",
            "android.resource");

    private ExternalPlayback() {
    }

    public static boolean isExternal(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null && !INTERNAL_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns false when no application handles the URI.
     */
    public static boolean launch(Activity activity, PlayCommand command) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, command.getUri()));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
