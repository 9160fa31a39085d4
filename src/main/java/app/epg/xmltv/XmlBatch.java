/*
 * Collects one XMLTV channel while the parser walks its element; the parser adds every non-empty
 * display-name and the first icon, then passes the batch on.
 */
package app.epg.xmltv;

import java.util.ArrayList;
import java.util.List;

/**
 * One XMLTV channel element: its id, display names and icon.
 */
public class XmlBatch {
    private final String channelId;
    private final List<String> names = new ArrayList<>();
    private final long lastModified;
    private String icon;

    /**
     * lastModified is the date of the whole document, or 0 when it has none.
     */
    public XmlBatch(String channelId, long lastModified) {
        this.channelId = channelId;
        this.lastModified = lastModified;
    }

    public String getChannelId() {
        return channelId;
    }

    public Iterable<String> getNames() {
        return names;
    }

    void addName(String name) {
        names.add(name);
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }
}
