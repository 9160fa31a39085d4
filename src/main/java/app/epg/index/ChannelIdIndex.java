package app.epg.index;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.epg.Channel;

/**
 * Guide channel ids by tvg identifier and by channel name. A channel is found by its tvg-id, else by
 * its tvg-name, else by its name; names are compared ignoring case and surrounding spaces.
 */
public class ChannelIdIndex {
    private final Map<String, Long> identifiers;
    private final Map<String, Long> names;

    private ChannelIdIndex(Map<String, Long> identifiers, Map<String, Long> names) {
        this.identifiers = identifiers;
        this.names = names;
    }

    public static Builder builder() {
        return new Builder();
    }

    private static String key(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Null when the channel is unknown to the guide.
     */
    public Long getId(Channel channel) {
        String tvgId = channel.getTvgId();
        if (tvgId != null && !tvgId.isEmpty()) {
            Long id = identifiers.get(tvgId);
            if (id != null) {
                return id;
            }
        }
        String tvgName = key(channel.getTvgName());
        if (tvgName != null && !tvgName.isEmpty()) {
            Long id = names.get(tvgName);
            if (id != null) {
                return id;
            }
        }
        String name = key(channel.getName());
        return name == null ? null : names.get(name);
    }

    /**
     * A later put for the same identifier or name replaces the earlier one.
     */
    public static class Builder {
        private final Map<String, Long> identifiers = new HashMap<>();
        private final Map<String, Long> names = new HashMap<>();

        public void putIdentifier(String identifier, long id) {
            if (identifier != null) {
                identifiers.put(identifier, id);
            }
        }

        public void putName(String name, long id) {
            if (name != null) {
                names.put(key(name), id);
            }
        }

        public ChannelIdIndex build() {
            return new ChannelIdIndex(identifiers, names);
        }
    }
}
