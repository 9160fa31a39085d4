package app.playlist.xml;

import app.playlist.Channel;
import app.playlist.PlaylistInfo;
import app.util.StringUtils;

import java.util.List;

/**
 * The channels of an XML (XSPF) playlist. It names no EPG sources.
 */
public class XmlPlaylist implements PlaylistInfo {
    private final List<Channel> channels;

    XmlPlaylist(List<Channel> channels) {
        this.channels = channels;
    }

    public Iterable<Channel> getChannels() {
        return channels;
    }

    @Override
    public String[] getCategories() {
        return StringUtils.EMPTY;
    }
}
