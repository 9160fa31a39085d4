package app.playlist.m3u;

/**
 * The stream is neither an XML playlist nor an M3U playlist. Unchecked: PlaylistLoader catches it
 * from a load whose parser call declares no exception.
 */
public class InvalidFormatException extends RuntimeException {
    public InvalidFormatException(String message) {
        super(message);
    }
}
