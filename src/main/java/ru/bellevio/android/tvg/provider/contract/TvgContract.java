package ru.bellevio.android.tvg.provider.contract;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contract of the TV-guide provider: its authority, the URIs of its tables and the genre format of
 * the programs' "categories" column.
 */
public final class TvgContract {

    public static final String AUTHORITY = "ru.bellevio.android.tvg";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Genres are stored in one column, one genre per line.
     */
    private static final String GENRE_SEPARATOR = "\n";

    private TvgContract() {
    }

    /**
     * channel_identifiers(_id, string_id, source_id, last_modified, time_zone, lang, logo).
     */
    public static Uri getChannelsUri() {
        return TvgUris.channelIdentifiers();
    }

    /**
     * channel_names(_id, name, channel_id).
     */
    public static Uri getChannelNamesUri() {
        return TvgUris.channelNames();
    }

    /**
     * programs(_id, channel_id, start_time, end_time, title, subtitle, description, categories, icon).
     */
    public static Uri getProgramsUri() {
        return TvgUris.programs();
    }

    public static Uri programsUri() {
        return TvgUris.programs();
    }

    public static String formatGenres(List genres) {
        if (genres == null || genres.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object genre : genres) {
            if (sb.length() != 0) {
                sb.append(GENRE_SEPARATOR);
            }
            sb.append(genre);
        }
        return sb.toString();
    }

    /**
     * Never returns null: a null or empty value gives an empty list.
     */
    public static List parseGenres(String genres) {
        if (genres == null || genres.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String genre : genres.split(GENRE_SEPARATOR)) {
            genre = genre.trim();
            if (!genre.isEmpty()) {
                result.add(genre);
            }
        }
        return result;
    }
}
