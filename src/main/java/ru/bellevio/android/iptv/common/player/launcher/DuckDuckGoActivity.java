package ru.bellevio.android.iptv.common.player.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * A playlist entry that is a DuckDuckGo search page is opened in the browser instead of the
 * player.
 */
public final class DuckDuckGoActivity {
    private static final String HOST = "duckduckgo.com";

    private DuckDuckGoActivity() {
    }

    /**
     * Returns true when the command's URL is a search page; it is then shown in the browser.
     */
    public static boolean isSearchUrl(Activity activity, PlayCommand command) {
        Uri uri = command.getUri();
        String host = uri.getHost();
        if (host == null || !(host.equals(HOST) || host.endsWith("." + HOST))
                || uri.getQueryParameter("q") == null)
            return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Still not a stream: nothing to play.
        }
        return true;
    }
}
