package app.catchup;

/**
 * Catchup type, url template and archive depth of a playlist or a channel. Days of -1 mean none
 * were given.
 */
public class CatchupSettings {
    private final CatchupType type;
    private final String template;
    private final int days;

    public CatchupSettings(CatchupType type, String template, int days) {
        this.type = type;
        this.template = template;
        this.days = days;
    }

    public CatchupType getType() {
        return type;
    }

    public String getTemplate() {
        return template;
    }

    public int getDays() {
        return days;
    }

    /**
     * Channel settings override the playlist's: a type other than AUTODETECT, a non-empty
     * template and days above 0 win. Null when both are null.
     */
    public static CatchupSettings merge(CatchupSettings playlist, CatchupSettings channel) {
        if (playlist == null)
            return channel;
        if (channel == null)
            return playlist;
        CatchupType type = channel.type != null && channel.type != CatchupType.AUTODETECT ? channel.type : playlist.type;
        String template = channel.template != null && !channel.template.isEmpty() ? channel.template : playlist.template;
        int days = channel.days > 0 ? channel.days : playlist.days;
        return new CatchupSettings(type, template, days);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CatchupSettings))
            return false;
        CatchupSettings that = (CatchupSettings) o;
        return days == that.days && type == that.type
                && (template == null ? that.template == null : template.equals(that.template));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 * 31
                + (template == null ? 0 : template.hashCode()) * 31 + days;
    }

    @Override
    public String toString() {
        return "CatchupSettings{type=" + type + ", template='" + template + "', days=" + days + '}';
    }
}
