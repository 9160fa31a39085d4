/*
 * Holds one playlist channel, built from raw values or by copying another Channel with new groups
 * and category. Some getters expose differently named fields: getTvgName returns group and
 * getTvgShift returns index. equals and hashCode use the same fields (number, index, name, icon,
 * groups by content, group, uri and source), so equal channels hash alike; tvgId, flagged and
 * category affect neither.
 */
package app.playlist.m3u;

import app.catchup.CatchupSettings;
import app.playlist.Channel;
import app.util.StringUtils;
import java.util.Arrays;
import java.util.Objects;

public class M3uChannel implements Channel {
    private final int number;
    private final String name;
    private final String icon;
    private final String[] groups;
    private final String tvgId;
    private final String group;
    private final int index;
    private final String uri;
    private final boolean flagged;
    private final String category;
    private final CatchupSettings source;

    /**
     * Same as the full constructor with category set to null.
     */
    public M3uChannel(int number, String name, String icon, String[] groups, String tvgId, String group, int index, String uri, boolean flagged, CatchupSettings source) {
        this(number, name, icon, groups, tvgId, group, index, uri, flagged, null, source);
    }

    public M3uChannel(int number, String name, String icon, String[] groups, String tvgId, String group, int index, String uri, boolean flagged, String category, CatchupSettings source) {
        this.number = number;
        this.name = name;
        this.icon = icon;
        // A null argument is replaced, so channels built with null groups share StringUtils.EMPTY
        // and compare equal on this field.
        this.groups = groups == null ? StringUtils.EMPTY : groups;
        this.tvgId = tvgId;
        this.group = group;
        this.index = index;
        this.uri = uri;
        this.flagged = flagged;
        this.category = category;
        this.source = source;
    }

    /**
     * The argument has to be an M3uChannel, or the isFlagged cast throws ClassCastException.
     * getTvgName and getTvgShift fill the group and index slots, which round-trip because those
     * getters return exactly those fields.
     */
    public M3uChannel(Channel channel, String[] groups, String category) {
        this(
                channel.getNumber(),
                channel.getName(),
                channel.getIcon(),
                groups,
                channel.getTvgId(),
                channel.getTvgName(),
                channel.getTvgShift(),
                channel.getUri(),
                ((M3uChannel) channel).isFlagged(),
                category,
                channel.getSource());
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public String getTvgName() {
        return this.group;
    }

    @Override
    public CatchupSettings getSource() {
        return this.source;
    }

    @Override
    public String[] getGroups() {
        return this.groups;
    }

    @Override
    public String getTvgId() {
        return this.tvgId;
    }

    @Override
    public int getTvgShift() {
        return this.index;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    @Override
    public String getIcon() {
        return this.icon;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getNumber() {
        return this.number;
    }

    @Override
    public String getUri() {
        return this.uri;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof M3uChannel)) {
            return false;
        } else {
            M3uChannel that = (M3uChannel) o;
            // Arrays.equals compares groups element by element, so separate arrays holding the
            // same names are equal.
            return that.number == this.number &&
                    that.index == this.index &&
                    Objects.equals(that.name, this.name) &&
                    Objects.equals(that.icon, this.icon) &&
                    Arrays.equals(that.groups, this.groups) &&
                    Objects.equals(that.group, this.group) &&
                    Objects.equals(that.uri, this.uri) &&
                    Objects.equals(that.source, this.source);
        }
    }

    /**
     * number * 31 + index, plus 17 times the hash of each non-null field. Number 2 and index 5
     * with every other field null gives 84 (null groups hash as the empty array, 1).
     */
    @Override
    public int hashCode() {
        // Overflow wraps silently in int arithmetic, which does not affect consistency with
        // equals.
        int hash = this.number * 31 + this.index;
        if (name != null) hash += name.hashCode() * 17;
        if (icon != null) hash += icon.hashCode() * 17;
        if (groups != null) hash += Arrays.hashCode(groups) * 17;
        if (group != null) hash += group.hashCode() * 17;
        if (uri != null) hash += uri.hashCode() * 17;
        if (source != null) hash += source.hashCode() * 17;

        return hash;
    }

    @Override
    public String toString() {
        // Prints number and name, e.g. "5 News", or "5 null" when the name is missing.
        return this.number + " " + this.name;
    }
}
