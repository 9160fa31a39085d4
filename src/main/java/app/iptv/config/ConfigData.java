/*
 * Holds the result of reading an XML configuration: playlists, EPG sources, UDP proxies with one
 * shared on/off flag, channel preferences, favorite channels, the range of playlist access times
 * and a list of warning codes. ConfigParser fills one instance per parse. It builds each section's
 * list, hands it over through the matching setter and calls addWarning whenever it rejects input.
 * Callers then read the result through the getters. The nested classes hold one entry of each
 * kind, and Favorite also implements Channel, so a favorite can be passed wherever a Channel is
 * expected.
 */
package app.iptv.config;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.playlist.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigData {

    /**
     * The lists that start as Collections.emptyList() are immutable, so anything that adds to them
     * needs a setter to replace them first; favorites and warnings start as mutable ArrayLists.
     */
    private List playlists = Collections.emptyList();
    private List preferences = Collections.emptyList();
    private List<ConfigData.EpgSource> epgSources = Collections.emptyList();
    private List<ConfigData.UdpProxy> proxies = Collections.emptyList();
    private List extraList = Collections.emptyList();
    private List favorites = new ArrayList();
    private boolean proxiesActive;
    /**
     * Largest and smallest AccessTime seen across parsed playlists; both stay 0 when no playlist
     * carries one.
     */
    private long maxAccessTime;
    private long minAccessTime;
    /**
     * Warning codes in the order they were raised; a repeated problem adds the same code again
     * rather than being merged.
     */
    private List warnings = new ArrayList();

    /**
     * Appends a warning code while parsing goes on, unlike ConfigException, which aborts the
     * parse.
     */
    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List getExtraList() {
        return this.extraList;
    }

    public List getFavorites() {
        return this.favorites;
    }

    public long getMaxAccessTime() {
        return this.maxAccessTime;
    }

    public long getMinAccessTime() {
        return this.minAccessTime;
    }

    /**
     * Getters return the stored list itself, so a caller's changes to it show up in this object.
     */
    public List getPlaylists() {
        return this.playlists;
    }

    public List getPreferences() {
        return this.preferences;
    }

    public List<UdpProxy> getProxies() {
        return this.proxies;
    }

    public List getEpgSources() {
        return this.epgSources;
    }

    public List getWarnings() {
        return this.warnings;
    }

    public boolean isProxiesActive() {
        return this.proxiesActive;
    }

    public void setFavorites(List favorites) {
        this.favorites = favorites;
    }

    public void setMaxAccessTime(long maxAccessTime) {
        this.maxAccessTime = maxAccessTime;
    }

    public void setMinAccessTime(long minAccessTime) {
        this.minAccessTime = minAccessTime;
    }

    public void setPlaylists(List playlists) {
        this.playlists = playlists;
    }

    public void setPreferences(List preferences) {
        this.preferences = preferences;
    }

    /**
     * The proxy list and its global active flag arrive together as one entry, key as flag and
     * value as the accepted proxies, so this setter updates both fields in one call.
     */
    public void setProxies(Map.Entry<Boolean, List<ConfigData.UdpProxy>> proxies) {
        this.proxiesActive = proxies.getKey();
        this.proxies = proxies.getValue();
    }

    public void setEpgSources(List epgSources) {
        this.epgSources = epgSources;
    }

    /**
     * One EPG source entry; enabled stays false unless the source's active attribute is exactly
     * "true".
     */
    public static class EpgSource {

        private boolean enabled;
        private String url;

        public String getUrl() {
            return this.url;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A favorite channel from the Favorites section; the parser writes the public fields directly,
     * and the getters expose them through the Channel interface.
     */
    public static class Favorite implements Channel {

        public String[] categories;
        public String icon;
        public String name;
        public int number;
        public String tvgId;
        public String tvgName;
        public int timeShift;
        public String uri;
        public String userAgent;
        /**
         * Defaults to autodetected catchup with no template and -1 days, the same values the
         * parser starts from when it reads a CatchupSettings element.
         */
        public CatchupSettings catchupSettings = new CatchupSettings(CatchupType.AUTODETECT, null, -1);
        public String playlistUrl;

        @Override
        public String getCategory() {
            return this.userAgent;
        }

        @Override
        public String getTvgName() {
            return this.tvgName;
        }

        @Override
        public CatchupSettings getSource() {
            return this.catchupSettings;
        }

        @Override
        public String[] getGroups() {
            return this.categories;
        }

        @Override
        public String getTvgId() {
            return this.tvgId;
        }

        @Override
        public int getTvgShift() {
            return this.timeShift;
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
        public String toString() {
            // isCensored is printed as a constant false because no field holds it.
            return "Favorite{number=" + this.number + ", name='" + this.name + '\'' + ", icon='" + this.icon + '\'' + ", categories=" + Arrays.toString(this.categories) + ", tvgId='" + this.tvgId + '\'' + ", tvgName='" + this.tvgName + '\'' + ", timeShift=" + this.timeShift + ", uri='" + this.uri + '\'' + ", isCensored=" + false + ", userAgent='" + this.userAgent + '\'' + ", catchupSettings=" + this.catchupSettings + ", playlistUrl='" + this.playlistUrl + '\'' + '}';
        }
    }

    public static class Placeholder {
    }

    /**
     * A playlist entry; the parser keeps it only if its Url is non-empty.
     */
    public static class Playlist {

        private String name;
        private String url;
        private long accessTime;
        private int catchupDays;
        private String catchupTemplate;
        /**
         * -1 stays when the configuration has no CatchupType element, while catchupDays stays 0 in
         * the same case.
         */
        private int catchupType = -1;

        public long getAccessTime() {
            return this.accessTime;
        }

        public int getCatchupDays() {
            return this.catchupDays;
        }

        public String getCatchupTemplate() {
            return this.catchupTemplate;
        }

        public int getCatchupType() {
            return this.catchupType;
        }

        public String getName() {
            return this.name;
        }

        public String getUrl() {
            return this.url;
        }

        public void setAccessTime(long accessTime) {
            this.accessTime = accessTime;
        }

        public void setCatchupDays(int catchupDays) {
            this.catchupDays = catchupDays;
        }

        public void setCatchupTemplate(String catchupTemplate) {
            this.catchupTemplate = catchupTemplate;
        }

        public void setCatchupType(int catchupType) {
            this.catchupType = catchupType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Per-channel settings matched by channel name or URL; the parser keeps one only if it has at
     * least one of the two and at least one setting in use: favorite or parentalControl above 0,
     * or sortId of 0 or more.
     */
    public static class Preference {

        public String channelName;
        public String channelUrl;
        public int favorite;
        public int parentalControl;
        /**
         * -1 marks no sort position; the parser treats 0 and above as set.
         */
        public int sortId = -1;

        @Override
        public String toString() {
            return "channelName: " + this.channelName + " channelUrl: " + this.channelUrl + " favorite: " + this.favorite + " parentalControl: " + this.parentalControl + " sortId: " + this.sortId;
        }
    }

    /**
     * A UDP proxy endpoint; the parser stores -1 in port or type when their text is not an
     * integer, and it drops the proxy if host is empty, port is 0 or less, or type is negative.
     */
    public static class UdpProxy {

        private boolean enabled;
        private String host;
        private String name;
        private int port;
        private int type;

        public String getHost() {
            return this.host;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public String getName() {
            return this.name;
        }

        public int getPort() {
            return this.port;
        }

        public int getType() {
            return this.type;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
