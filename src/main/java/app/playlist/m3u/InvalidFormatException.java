package app.playlist.m3u;

import java.io.IOException;

/**
 * The stream is neither an XML playlist nor an M3U playlist.
 */
public class InvalidFormatException extends IOException {
    public InvalidFormatException(String message) {
        super(message);
    }
}
