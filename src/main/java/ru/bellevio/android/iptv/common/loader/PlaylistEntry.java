package ru.bellevio.android.iptv.common.loader;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * An EPG source row: the url that is read, the source it was copied from (for a document opened
 * through a content url) and the playlist it belongs to (null for a source of every playlist).
 */
public class PlaylistEntry {

    public final long id;
    public String url;
    public final String source;
    public final String originalUrl;
    @Nullable
    public final Long playlistId;

    public PlaylistEntry(long id, String url, String source, @Nullable Long playlistId) {
        this.id = id;
        this.url = url;
        this.source = source;
        this.originalUrl = source;
        this.playlistId = playlistId;
    }

    /**
     * An entry for a file or document picked by the user: read from the url it was picked under.
     */
    public static PlaylistEntry parse(String url) {
        return new PlaylistEntry(-1L, url, url, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaylistEntry)) return false;
        PlaylistEntry that = (PlaylistEntry) o;
        return id == that.id && Objects.equals(url, that.url) && Objects.equals(playlistId, that.playlistId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url, playlistId);
    }

    @Override
    public String toString() {
        return url;
    }
}
