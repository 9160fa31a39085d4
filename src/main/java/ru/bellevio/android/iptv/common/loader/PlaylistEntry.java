package ru.bellevio.android.iptv.common.loader;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

/**
 * An EPG source row: its url, the source it was taken from (the original content URL of a copied
 * file, also kept as originalUrl) and the playlist it belongs to (null for shared sources).
 */
public class PlaylistEntry {
    public final long id;
    public String url;
    public final String source;
    public final String originalUrl;
    public final Long playlistId;

    public PlaylistEntry(long id, String url, String source, Long playlistId) {
        this.id = id;
        this.url = url;
        this.source = source;
        this.originalUrl = source;
        this.playlistId = playlistId;
    }

    /**
     * An entry for a picked document; it is its own source.
     */
    public static PlaylistEntry parse(String uri) throws IOException {
        if (uri == null || uri.trim().isEmpty()) {
            throw new IOException("Empty uri");
        }
        return new PlaylistEntry(-1L, uri, uri, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaylistEntry)) return false;
        PlaylistEntry e = (PlaylistEntry) o;
        return id == e.id && Objects.equals(url, e.url) && Objects.equals(source, e.source)
                && Objects.equals(playlistId, e.playlistId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url, source, playlistId);
    }

    @NonNull
    @Override
    public String toString() {
        return url;
    }
}
