package ru.bellevio.android.tvg.provider.contract;

import android.net.Uri;

/**
 * URIs of the TV-guide provider's tables and views.
 */
public final class TvgUris {

    private TvgUris() {
    }

    private static Uri uri(String path) {
        return TvgContract.BASE_URI.buildUpon().appendPath(path).build();
    }

    /**
     * sources(_id, source_id): the ids of the source URLs in use, in their order.
     */
    public static Uri sources() {
        return uri("sources");
    }

    /**
     * source_urls(_id, url, last_modified).
     */
    public static Uri sourceUrls() {
        return uri("source_urls");
    }

    public static Uri channelIdentifiers() {
        return uri("channel_identifiers");
    }

    public static Uri channelNames() {
        return uri("channel_names");
    }

    public static Uri programs() {
        return uri("programs");
    }

    /**
     * Programs with the logo of their channel.
     */
    public static Uri currentPrograms() {
        return uri("current_programs");
    }

    /**
     * Like currentPrograms, but only the first matching program of each channel.
     */
    public static Uri upcomingPrograms() {
        return uri("upcoming_programs");
    }
}
