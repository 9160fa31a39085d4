/*
 * An immutable Channel holding the four lookup values, with equality over all of them.
 */
package app.epg;

import java.util.Objects;

/**
 * A channel's EPG key as a value: equal keys find the same programmes.
 */
public final class ChannelKey implements Channel {
    private final String name;
    private final String tvgId;
    private final String tvgName;
    private final int tvgShift;

    public ChannelKey(String name, String tvgId, String tvgName, int tvgShift) {
        this.name = name;
        this.tvgId = tvgId;
        this.tvgName = tvgName;
        this.tvgShift = tvgShift;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTvgId() {
        return tvgId;
    }

    @Override
    public String getTvgName() {
        return tvgName;
    }

    @Override
    public int getTvgShift() {
        return tvgShift;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelKey)) return false;
        ChannelKey k = (ChannelKey) o;
        // All four fields take part, shift included, so the same channel with another tvg-shift is
        // a different key; null fields compare equal only to null.
        return tvgShift == k.tvgShift && Objects.equals(name, k.name)
                && Objects.equals(tvgId, k.tvgId) && Objects.equals(tvgName, k.tvgName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal keys get the same hash.
        return Objects.hash(name, tvgId, tvgName, tvgShift);
    }
}
