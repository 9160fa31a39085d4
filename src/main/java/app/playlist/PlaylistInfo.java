package app.playlist;

/**
 * Playlist-level data handed to ItemSink.onItem after the channels.
 */
public interface PlaylistInfo {
    /**
     * The EPG (XMLTV) source urls the playlist names, never null.
     */
    String[] getCategories();
}
