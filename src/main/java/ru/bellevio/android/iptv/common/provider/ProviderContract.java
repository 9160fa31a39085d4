/*
 * Holds the content-provider URIs for one authority. The static uris field is package-private and
 * is assigned by other code; getUris returns null until then. Uris builds each table URI from the
 * authority when it is called.
 */
package ru.bellevio.android.iptv.common.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {

    /**
     * PlaylistRepository reads this field in its constructor, so it must be assigned before the
     * first getInstance.
     */
    static Uris uris;
    public static Uris getUris(){
       return uris;
    }

    /**
     * BaseColumns provides _ID, which is "_id".
     */
    public static class Columns implements BaseColumns {
        /**
         * The combination of all columns.
         */
        public static final String[] projection = {_ID, "key", "value"};
    }

    public static class Uris{

        private final Uri baseUri;

        public Uris(String authority){
            baseUri = Uri.parse("content://" + authority);
        }

        public Uri categoriesUri() {
            // appendEncodedPath does not escape its argument. For a plain name like this, it
            // builds the same path that appendPath would.
            return baseUri.buildUpon().appendEncodedPath("categories").build();
        }

        public Uri channelPreferencesUri() {
            return baseUri.buildUpon().appendPath("channel_preferences").build();
        }

        public Uri channelPreferencesImportExportUri() {
            return baseUri.buildUpon().appendPath("channel_preferences_import_export").build();
        }

        public Uri channelsUri() {
            return baseUri.buildUpon().appendPath("channels").build();
        }

        public Uri channelUri (long id) {
            return ContentUris.withAppendedId(channelsUri(), id);
        }

        public Uri recordingsUri() {
            return baseUri.buildUpon().appendEncodedPath("recordings").build();
        }

        public Uri favoriteReferencesUri() {
            return baseUri.buildUpon().appendPath("favorite_references").build();
        }

        public Uri videoPreferencesUri() {
            return baseUri.buildUpon().appendPath("video_preferences").build();
        }

        public Uri playlistsUri() {
            return baseUri.buildUpon().appendPath("playlists").build();
        }

        public Uri playlistUri (long id) {
            return ContentUris.withAppendedId(playlistsUri(), id);
        }

        public Uri udpProxiesUri() {
            return baseUri.buildUpon().appendPath("udp_proxies").build();
        }

        public Uri recentUri() { return baseUri.buildUpon().appendPath("recent").build(); }

        public Uri tvgSourcesUri() {
            return baseUri.buildUpon().appendPath("tvg_sources").build();
        }
    }

}
