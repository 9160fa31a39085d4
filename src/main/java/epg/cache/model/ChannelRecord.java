package epg.cache.model;

/**
 * A channel row of the guide (channel_identifiers) while a source is imported.
 */
public class ChannelRecord {
    private final long channelId;
    private long lastModified;
    private final int flags;
    private String logo;

    public ChannelRecord(long channelId, long lastModified, int flags, String logo) {
        this.channelId = channelId;
        this.lastModified = lastModified;
        this.flags = flags;
        this.logo = logo;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * True when the stored data is at least as new as modifiedTime.
     */
    public boolean isUpToDate(long modifiedTime) {
        return lastModified != 0 && lastModified >= modifiedTime;
    }

    /**
     * True when the record was stored from this very version of the source.
     */
    public boolean matches(ChannelSource source) {
        return lastModified != 0 && lastModified == source.getLastModified();
    }
}
