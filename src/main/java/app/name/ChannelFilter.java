package app.name;

/**
 * Resolves a channel's icon while a playlist is parsed (IconUrlResolver implements it).
 */
public interface ChannelFilter {
    /**
     * logo is the playlist's logo (url, file or icon name), name the channel name; null when no
     * icon is known.
     */
    String getIconUrl(String logo, String name);
}
