/*
 * Reads an XML configuration whose root must be IptvConfig into a ConfigData, through one call to
 * parse. parse builds a DOM and checks the root tag and version. It then walks five sections in a
 * fixed order: Playlists, EpgSources, UdpProxies, Preferences and Favorites. Each recognized child
 * element becomes a ConfigData entry, and each section's list is stored before the next section
 * starts. An entry that lacks a required value is dropped and a warning code is added to the
 * result, while a wrong root or an unreadable version throws ConfigException. The config and
 * access-time fields are state that parse and its helpers share.
 */
package app.iptv.config;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigParser {

    /**
     * Result under construction; parse creates it, and isActive records warnings on it, so
     * isActive relies on parse having set it first.
     */
    private ConfigData config;
    private Document document;
    /**
     * Running extremes of playlist AccessTime values; a minAccessTime of 0 also means no value has
     * been seen yet.
     */
    private long maxAccessTime = 0;
    private long minAccessTime = 0;

    // Text content of the node without leading and trailing whitespace.
    private String getTrimmedText(Node item) {
        String text = item.getTextContent();
        char[] chars = text.toCharArray();
        int length = chars.length;
        int start;
        for (start = 0; start < length; start++) {
            char c = chars[start];
            if (c != ' ' && c != '\t' && !Character.isWhitespace(c)) {
                break;
            }
        }
        // Empty or all-whitespace text returns "" here, which also guarantees a non-whitespace
        // character at start for the backward scan.
        if (start == length) {
            return "";
        }
        int end = length;
        // Scans back from the last character and stops at start at the latest, because
        // chars[start] is not whitespace, so count is at least 1. Example: "  ab \n" gives start
        // 2, end 3, count 2 and the result "ab".
        while (--end > 0) {
            char c = chars[end];
            if (c != ' ' && c != '\t' && !Character.isWhitespace(c)) {
                break;
            }
        }
        int count = end - start + 1;
        if (count == 0) {
            return "";
        }
        return new String(chars, start, count);
    }

    /**
     * True only when the node has an active attribute whose trimmed value is exactly "true". A
     * missing attribute, or one whose trimmed value passes StringUtils.isEmpty, is false with no
     * warning. Any other value, such as "yes" or "TRUE", is false and adds the proxy warning.
     */
    private boolean isActive(Node item) {
        NamedNodeMap attributes = item.getAttributes();
        if (attributes.getLength() > 0 && attributes.getNamedItem("active") != null) {
            String value = getTrimmedText(attributes.getNamedItem("active"));
            if (!StringUtils.isEmpty(value)) {
                if (value.equals("true")) {
                    return true;
                } else {
                    this.config.addWarning("WARNING_PROXY_WRONG_TRUE_VALUE");
                }
            }
        }
        return false;
    }

    /**
     * Builds a fresh ConfigData on each call. A wrong root element, or a version attribute that is
     * missing or not an integer, throws ConfigException, and malformed XML surfaces as
     * SAXException from the builder. The sections after that record rejected entries as warnings.
     */
    public ConfigData parse(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        this.config = new ConfigData();

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities resolve to nothing.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        document = builder.parse(inputStream);
        // Merges adjacent text nodes and removes empty ones across the whole tree before any
        // element is read.
        document.getDocumentElement().normalize();
        Element documentElement = document.getDocumentElement();
        if (!documentElement.getNodeName().equals("IptvConfig")) {
            throw new ConfigException("ERROR_WRONG_ROOT_TAG");
        }
        try {
            // getAttribute returns "" when version is absent, which fails Integer.valueOf and
            // lands in the catch; a version above 2, e.g. version="3", still parses but adds a
            // warning.
            if (Integer.valueOf(document.getDocumentElement().getAttribute("version")) > 2) {
                this.config.addWarning("ERROR_NEWER_CONFIG_VERSION");
            }
        } catch (NumberFormatException e10) {
            throw new ConfigException("ERROR_UNKNOWN_VERSION");
        }

        // getElementsByTagName matches Playlists elements at any depth and in document order, so
        // several blocks merge into one list; inside each block only direct children named
        // Playlist count.
        NodeList playlistBlocks = documentElement.getElementsByTagName("Playlists");
        ArrayList playlists = new ArrayList();
        for (int i = 0; i < playlistBlocks.getLength(); i++) {
            NodeList childNodes = playlistBlocks.item(i).getChildNodes();
            for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
                Node item = childNodes.item(i2);
                if (item.getNodeName().equals("Playlist")) {
                    ConfigData.Playlist playlist = new ConfigData.Playlist();
                    NodeList childNodes2 = item.getChildNodes();
                    for (int i3 = 0; i3 < childNodes2.getLength(); i3++) {
                        Node item2 = childNodes2.item(i3);
                        String nodeName = item2.getNodeName();
                        long longValue;
                        // Unknown child names, including whitespace text nodes named #text, match
                        // no case and are ignored; a repeated child overwrites the earlier value.
                        switch (nodeName) {
                            case "Name":
                                playlist.setName(getTrimmedText(item2));
                                break;
                            case "CatchupDays":
                                // CatchupDays and CatchupType are parsed without a catch, so a
                                // non-integer value throws NumberFormatException out of parse,
                                // unlike AccessTime, which falls back to 0.
                                playlist.setCatchupDays(Integer.valueOf(getTrimmedText(item2)));
                                break;
                            case "Url":
                                playlist.setUrl(getTrimmedText(item2));
                                break;
                            case "CatchupTemplate":
                                playlist.setCatchupTemplate(getTrimmedText(item2));
                                break;
                            case "CatchupType":
                                playlist.setCatchupType(Integer.valueOf(getTrimmedText(item2)));
                                break;
                            case "AccessTime":
                                // Negative or non-numeric access times become 0 with a warning,
                                // and that 0 still takes part in the min/max tracking below.
                                try {
                                    longValue = Long.valueOf(getTrimmedText(item2));
                                    if (longValue < 0) {
                                        this.config.addWarning("WARNING_NEGATIVE_ACCESS_TIME");
                                        longValue = 0L;
                                    }
                                } catch (NumberFormatException e) {
                                    this.config.addWarning("WARNING_NO_LONG_FORMAT_ACCESS_TIME");
                                    longValue = 0L;
                                }
                                playlist.setAccessTime(longValue);
                                if (longValue > this.maxAccessTime) {
                                    this.maxAccessTime = longValue;
                                }
                                // A minAccessTime of 0 counts as unset, so the next value always
                                // replaces it. Example: the values 5, 0, 3 set min to 5, then 0,
                                // then 3, and max ends at 5.
                                if (longValue < minAccessTime || minAccessTime == 0L) {
                                    minAccessTime = longValue;
                                }
                                break;
                        }
                    }
                    // Playlists without a Url are dropped; one with only a Url still counts.
                    if (!StringUtils.isEmpty(playlist.getUrl())) {
                        playlists.add(playlist);
                    } else {
                        this.config.addWarning("WARNING_PLAYLIST_WITHOUT_URL");
                    }
                }
            }
        }
        this.config.setPlaylists(playlists);
        // Min and max cover every parsed AccessTime, including those of playlists later dropped
        // for lacking a Url, because tracking happens before the Url check.
        this.config.setMinAccessTime(this.minAccessTime);
        this.config.setMaxAccessTime(this.maxAccessTime);

        NodeList epgSourceBlocks = documentElement.getElementsByTagName("EpgSources");
        ArrayList epgSources = new ArrayList();
        for (int i4 = 0; i4 < epgSourceBlocks.getLength(); i4++) {
            NodeList childNodes3 = epgSourceBlocks.item(i4).getChildNodes();
            for (int i5 = 0; i5 < childNodes3.getLength(); i5++) {
                Node item3 = childNodes3.item(i5);
                if (item3.getNodeName().equals("EpgSource")) {
                    ConfigData.EpgSource epgSource = new ConfigData.EpgSource();
                    NamedNodeMap attributes = item3.getAttributes();
                    // Applies the same rule as isActive but with an EPG-specific warning code;
                    // enabled stays false in every other case.
                    if (attributes.getLength() > 0 && attributes.getNamedItem("active") != null) {
                        String trimmedText2 = getTrimmedText(attributes.getNamedItem("active"));
                        if (!StringUtils.isEmpty(trimmedText2)) {
                            if (trimmedText2.equals("true")) {
                                epgSource.setEnabled(true);
                            } else {
                                this.config.addWarning("WARNING_SOURCE_WRONG_TRUE_VALUE");
                            }
                        }
                    }
                    NodeList childNodes4 = item3.getChildNodes();
                    for (int i6 = 0; i6 < childNodes4.getLength(); i6++) {
                        Node item4 = childNodes4.item(i6);
                        // Only Url children are read; if several appear, the last one wins.
                        if (item4.getNodeName().equals("Url")) {
                            epgSource.setUrl(getTrimmedText(item4));
                        }
                    }
                    if (!StringUtils.isEmpty(epgSource.getUrl())) {
                        epgSources.add(epgSource);
                    } else {
                        this.config.addWarning("WARNING_SOURCE_WITHOUT_URL");
                    }
                }
            }
        }
        this.config.setEpgSources(epgSources);

        NodeList proxyBlocks = documentElement.getElementsByTagName("UdpProxies");
        ArrayList proxies = new ArrayList();
        boolean proxiesActive = false;
        for (int i7 = 0; i7 < proxyBlocks.getLength(); i7++) {
            Node item5 = proxyBlocks.item(i7);
            // The global flag is an OR over all UdpProxies blocks. Once one block is active the
            // flag stays true and isActive is skipped for later blocks, so a bad active value on
            // those blocks adds no warning.
            if (proxiesActive || isActive(item5)) {
                proxiesActive = true;
            } else {
                proxiesActive = false;
            }
            NodeList childNodes5 = item5.getChildNodes();
            for (int i8 = 0; i8 < childNodes5.getLength(); i8++) {
                Node item6 = childNodes5.item(i8);
                if (item6.getNodeName().equals("UdpProxy")) {
                    ConfigData.UdpProxy udpProxy = new ConfigData.UdpProxy();
                    // Each proxy has its own active attribute, read separately from the block
                    // flag.
                    udpProxy.setEnabled(isActive(item6));
                    NodeList childNodes6 = item6.getChildNodes();
                    for (int i9 = 0; i9 < childNodes6.getLength(); i9++) {
                        Node item7 = childNodes6.item(i9);
                        String nodeName2 = item7.getNodeName();
                        String trimmedText3;
                        String trimmedText4;
                        switch (nodeName2) {
                            case "Host":
                                udpProxy.setHost(getTrimmedText(item7));
                                break;
                            case "Type":
                                // A non-integer Type or Port is stored as -1 with its own warning,
                                // and the check below then rejects the proxy, which adds a second
                                // warning.
                                try {
                                    trimmedText3 = getTrimmedText(item7);
                                    udpProxy.setType(Integer.valueOf(trimmedText3));
                                } catch (NumberFormatException e2) {
                                    udpProxy.setType(-1);
                                    this.config.addWarning("WARNING_NO_INT_FORMAT_PROXY_TYPE");
                                }
                                break;
                            case "Name":
                                udpProxy.setName(getTrimmedText(item7));
                                break;
                            case "Port":
                                try {
                                    trimmedText4 = getTrimmedText(item7);
                                    udpProxy.setPort(Integer.valueOf(trimmedText4));
                                } catch (NumberFormatException e3) {
                                    udpProxy.setPort(-1);
                                    this.config.addWarning("WARNING_NO_INT_FORMAT_PROXY_PORT");
                                }
                                break;
                        }
                    }
                    // A proxy needs a non-empty Host, a Port above 0 and a Type of 0 or more. An
                    // absent Port or Type keeps the default 0, so a missing Port rejects the proxy
                    // but a missing Type does not.
                    if (StringUtils.isEmpty(udpProxy.getHost()) || udpProxy.getPort() <= 0 || udpProxy.getType() < 0) {
                        this.config.addWarning("WARNING_PROXY_WITHOUT_HOST_PORT_TYPE");
                    } else {
                        proxies.add(udpProxy);
                    }
                }
            }
        }
        // The flag and the accepted proxies are handed over as one immutable pair, the shape
        // setProxies expects.
        this.config.setProxies(new AbstractMap.SimpleImmutableEntry(Boolean.valueOf(proxiesActive), proxies));

        NodeList preferenceBlocks = documentElement.getElementsByTagName("Preferences");
        ArrayList preferences = new ArrayList();
        for (int i10 = 0; i10 < preferenceBlocks.getLength(); i10++) {
            NodeList childNodes7 = preferenceBlocks.item(i10).getChildNodes();
            for (int i11 = 0; i11 < childNodes7.getLength(); i11++) {
                Node item8 = childNodes7.item(i11);
                if (item8.getNodeName().equals("Preference")) {
                    ConfigData.Preference preference = new ConfigData.Preference();
                    NodeList childNodes8 = item8.getChildNodes();
                    for (int i12 = 0; i12 < childNodes8.getLength(); i12++) {
                        Node item9 = childNodes8.item(i12);
                        String nodeName3 = item9.getNodeName();
                        // Integer fields that fail to parse keep their defaults (sortId -1,
                        // favorite and parentalControl 0) and add a warning; the break inside each
                        // try and catch ends the case either way.
                        switch (nodeName3) {
                            case "SortId":
                                try {
                                    preference.sortId = Integer.parseInt(getTrimmedText(item9));
                                    break;
                                } catch (NumberFormatException e4) {
                                    this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_PREFERENCE_SORT_ID");
                                    break;
                                }
                            case "ParentalControl":
                                try {
                                    preference.parentalControl = Integer.parseInt(getTrimmedText(item9));
                                    break;
                                } catch (NumberFormatException e5) {
                                    this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_PREFERENCE_PARENTAL_CONTROL");
                                    break;
                                }
                            case "ChannelUrl":
                                preference.channelUrl = getTrimmedText(item9);
                                break;
                            case "Favorite":
                                try {
                                    preference.favorite = Integer.parseInt(getTrimmedText(item9));
                                    break;
                                } catch (NumberFormatException e6) {
                                    this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_PREFERENCE_FAVORITE");
                                    break;
                                }
                            case "ChannelName":
                                preference.channelName = getTrimmedText(item9);
                                break;
                        }
                    }
                    // Kept only with a name or URL and at least one setting in effect. Example:
                    // ChannelName with Favorite 1 is kept, while ChannelName with only SortId -1
                    // is dropped with a warning.
                    if ((preference.channelName == null && preference.channelUrl == null) || (preference.favorite <= 0 && preference.parentalControl <= 0 && preference.sortId < 0)) {
                        this.config.addWarning("WARNING_PROXY_WITHOUT_HOST_PORT_TYPE");
                    } else {
                        preferences.add(preference);
                    }
                }
            }
        }
        this.config.setPreferences(preferences);

        NodeList favoriteBlocks = documentElement.getElementsByTagName("Favorites");
        ArrayList favorites = new ArrayList();
        for (int i13 = 0; i13 < favoriteBlocks.getLength(); i13++) {
            NodeList childNodes9 = favoriteBlocks.item(i13).getChildNodes();
            for (int i14 = 0; i14 < childNodes9.getLength(); i14++) {
                Node item10 = childNodes9.item(i14);
                // Favorites are read from Channel children of each Favorites block.
                if (item10.getNodeName().equals("Channel")) {
                    ConfigData.Favorite favorite = new ConfigData.Favorite();
                    NodeList childNodes10 = item10.getChildNodes();
                    for (int i15 = 0; i15 < childNodes10.getLength(); i15++) {
                        Node item11 = childNodes10.item(i15);
                        String nodeName4 = item11.getNodeName();
                        String trimmedText5;
                        switch (nodeName4) {
                            case "TvgId":
                                favorite.tvgId = getTrimmedText(item11);
                                break;
                            case "Category":
                                // Only one category is stored, as a one-element array; a later
                                // Category replaces it, and without one, categories stays null.
                                favorite.categories = new String[]{getTrimmedText(item11)};
                                break;
                            case "Number":
                                try {
                                    favorite.number = Integer.parseInt(getTrimmedText(item11));
                                    break;
                                } catch (NumberFormatException e7) {
                                    this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_CHANNEL_NUMBER");
                                    break;
                                }
                            case "UserAgent":
                                favorite.userAgent = getTrimmedText(item11);
                                break;
                            // Starts from AUTODETECT, no template and -1 days, then overrides each
                            // value from the Template, Days and Type children. Even an empty
                            // CatchupSettings element therefore replaces the default object, and a
                            // bad Days keeps -1 with a warning.
                            case "CatchupSettings": {
                                CatchupType catchupType = CatchupType.AUTODETECT;
                                NodeList childNodes11 = item11.getChildNodes();
                                int catchupDays = -1;
                                String catchupTemplate = null;
                                for (int i16 = 0; i16 < childNodes11.getLength(); i16++) {
                                    Node item12 = childNodes11.item(i16);
                                    String nodeName5 = item12.getNodeName();
                                    switch (nodeName5) {
                                        case "Template":
                                            catchupTemplate = getTrimmedText(item12);
                                            break;
                                        case "Days":
                                            try {
                                                catchupDays = Integer.parseInt(getTrimmedText(item12));
                                            } catch (NumberFormatException e8) {
                                                this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_CATCHUP_DAYS");
                                            }
                                            break;
                                        case "Type":
                                            catchupType = CatchupType.parse(getTrimmedText(item12));
                                            break;
                                    }
                                }
                                favorite.catchupSettings = new CatchupSettings(catchupType, catchupTemplate, catchupDays);
                                break;
                            }
                            case "Logo":
                                favorite.icon = getTrimmedText(item11);
                                break;
                            case "Url":
                                favorite.uri = getTrimmedText(item11);
                                break;
                            case "PlaylistUrl":
                                favorite.playlistUrl = getTrimmedText(item11);
                                break;
                            case "Name":
                                favorite.name = getTrimmedText(item11);
                                break;
                            // A non-integer TimeShift adds a warning and leaves timeShift at 0.
                            case "TimeShift":
                                try {
                                    trimmedText5 = getTrimmedText(item11);
                                    favorite.timeShift = Integer.parseInt(trimmedText5);
                                } catch (NumberFormatException e9) {
                                    this.config.addWarning("IMPORT_WARNING_NO_INT_FORMAT_CHANNEL_TIMESHIFT");
                                }
                                break;
                            case "TvgName":
                                favorite.tvgName = getTrimmedText(item11);
                                break;
                        }
                    }
                    // A favorite needs a Number above 0, a non-empty Name and a non-empty Url; a
                    // failed Number parse leaves 0, so that favorite is rejected too.
                    if (favorite.number <= 0 || StringUtils.isEmpty(favorite.name) || StringUtils.isEmpty(favorite.uri)) {
                        this.config.addWarning("IMPORT_WARNING_FAVORITE_INVALID");
                    } else {
                        favorites.add(favorite);
                    }
                }
            }
        }
        // Favorites is the last section, so the config is complete when returned.
        this.config.setFavorites(favorites);
        return this.config;
    }
}
