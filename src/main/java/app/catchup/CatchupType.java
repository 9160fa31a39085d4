package app.catchup;

/**
 * How an archive url is built. The code stored in the database and in intents is the ordinal,
 * and ChannelOptions.getPlaybackUrl branches on it, so the order of the constants is fixed.
 */
public enum CatchupType {
    APPEND("append"),
    XTREAM_CODES("xc"),
    AUTODETECT("default"),
    SHIFT("shift"),
    FLUSSONIC("flussonic"),
    FLUSSONIC_TS("fs"),
    TIMESHIFT("timeshift");

    private final String value;

    CatchupType(String value) {
        this.value = value;
    }

    public int getCode() {
        return ordinal();
    }

    /**
     * Returns null for an unknown code.
     */
    public static CatchupType fromCode(int code) {
        CatchupType[] types = values();
        return code >= 0 && code < types.length ? types[code] : null;
    }

    /**
     * Reads the M3U catchup value ("append", "xc", "shift", ...), the constant's name or its code,
     * ignoring case. Returns null for anything else.
     */
    public static CatchupType parse(String value) {
        if (value == null)
            return null;
        value = value.trim();
        for (CatchupType type : values()) {
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value))
                return type;
        }
        try {
            return fromCode(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
