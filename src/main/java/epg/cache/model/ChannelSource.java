package epg.cache.model;

/**
 * One EPG source as an import sees it: its row id among the guide's source URLs, the modified time
 * of the data being read, and the time of its previous successful update.
 */
public class ChannelSource {
    private final long id;
    private final String url;
    private final long lastModified;
    private final long lastUpdateTime;
    private final String timeZone;
    private final String lang;
    private final String encoding;

    public ChannelSource(long id, String url, long lastModified, long lastUpdateTime,
                         String timeZone, String lang, String encoding) {
        this.id = id;
        this.url = url;
        this.lastModified = lastModified;
        this.lastUpdateTime = lastUpdateTime;
        this.timeZone = timeZone;
        this.lang = lang;
        this.encoding = encoding;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Null lets the XML declaration decide.
     */
    public String getEncoding() {
        return encoding;
    }
}
