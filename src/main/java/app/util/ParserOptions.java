package app.util;

/**
 * Lets a parser stop early; it checks isStopped between channels.
 */
public interface ParserOptions {
    boolean isStopped();
}
