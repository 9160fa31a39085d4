/*
 * Runs ConfigParser over XML text held in strings and checks the ConfigData it builds. The first
 * test covers the playlists, EPG sources, UDP proxies, preferences and favourites of a version 2
 * file, plus the warnings collected for the entries the parser leaves out. The second test checks
 * which root tags and version attributes stop parsing with a ConfigException reason, and which are
 * read with only a warning.
 */
package app.iptv.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import app.catchup.CatchupType;

public class ConfigParserTest {
    /**
     * Encodes the text as UTF-8, so non-ASCII content reaches the parser as the bytes a file would
     * hold; each call uses a new parser.
     */
    private static ConfigData parse(String xml) throws Exception {
        return new ConfigParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesVersion2Config() throws Exception {
        // The third Playlist has no Url and the second Channel has Number 0; both are expected to
        // be left out and reported in the warnings checked at the end.
        ConfigData data = parse("<IptvConfig version=\"2\">"
                + "<Playlists><Playlist><Name> Main </Name><Url>http://127.0.0.1/a.m3u</Url><CatchupType>1</CatchupType>"
                + "<CatchupDays>3</CatchupDays><CatchupTemplate>?utc=${start}</CatchupTemplate><AccessTime>50</AccessTime></Playlist>"
                + "<Playlist><Url>http://127.0.0.1/b.m3u</Url><AccessTime>30</AccessTime></Playlist>"
                + "<Playlist><Name>no url</Name></Playlist></Playlists>"
                + "<EpgSources><EpgSource active=\"true\"><Url>http://127.0.0.1/epg.xml</Url></EpgSource></EpgSources>"
                + "<UdpProxies active=\"true\"><UdpProxy active=\"true\"><Name>p</Name><Host>127.0.0.1</Host><Port>4022</Port><Type>0</Type></UdpProxy></UdpProxies>"
                + "<Preferences><Preference><ChannelName>News</ChannelName><Favorite>1</Favorite><SortId>0</SortId></Preference></Preferences>"
                + "<Favorites><Channel><Name>News</Name><Url>http://127.0.0.1/news</Url><Number>5</Number><TvgId>n</TvgId>"
                + "<TvgName>News_1</TvgName><TimeShift>2</TimeShift><Logo>news.png</Logo><UserAgent>UA</UserAgent>"
                + "<Category>Info</Category><PlaylistUrl>http://127.0.0.1/a.m3u</PlaylistUrl>"
                + "<CatchupSettings><Type>append</Type><Days>4</Days><Template>?t=${start}</Template></CatchupSettings></Channel>"
                + "<Channel><Name>bad</Name><Url>http://127.0.0.1/x</Url><Number>0</Number></Channel></Favorites>"
                + "</IptvConfig>");

        // Only the two playlists that have a Url are kept.
        assertEquals(2, data.getPlaylists().size());
        ConfigData.Playlist playlist = (ConfigData.Playlist) data.getPlaylists().get(0);
        // The name is trimmed: " Main " becomes "Main".
        assertEquals("Main", playlist.getName());
        assertEquals("http://127.0.0.1/a.m3u", playlist.getUrl());
        assertEquals(1, playlist.getCatchupType());
        assertEquals(3, playlist.getCatchupDays());
        assertEquals("?utc=${start}", playlist.getCatchupTemplate());
        // Access times are summarised over the kept playlists: 30 (second playlist) is the minimum
        // and 50 (first playlist) the maximum.
        assertEquals(30, data.getMinAccessTime());
        assertEquals(50, data.getMaxAccessTime());

        ConfigData.EpgSource source = (ConfigData.EpgSource) data.getEpgSources().get(0);
        assertTrue(source.isEnabled());
        assertEquals("http://127.0.0.1/epg.xml", source.getUrl());

        // The active attribute of the UdpProxies container is read separately from the one on each
        // UdpProxy.
        assertTrue(data.isProxiesActive());
        ConfigData.UdpProxy proxy = data.getProxies().get(0);
        assertEquals("127.0.0.1", proxy.getHost());
        assertEquals(4022, proxy.getPort());
        assertTrue(proxy.isEnabled());

        ConfigData.Preference preference = (ConfigData.Preference) data.getPreferences().get(0);
        assertEquals("News", preference.channelName);
        assertEquals(1, preference.favorite);
        assertEquals(0, preference.sortId);

        // Only the first Channel is kept as a favourite.
        assertEquals(1, data.getFavorites().size());
        ConfigData.Favorite favorite = (ConfigData.Favorite) data.getFavorites().get(0);
        assertEquals("News", favorite.getName());
        assertEquals("http://127.0.0.1/news", favorite.getUri());
        assertEquals(5, favorite.getNumber());
        assertEquals("n", favorite.getTvgId());
        assertEquals("News_1", favorite.getTvgName());
        // TimeShift is read as the tvg shift and Category as the single group; the CatchupSettings
        // Type text "append" maps to CatchupType.APPEND.
        assertEquals(2, favorite.getTvgShift());
        assertEquals("UA", favorite.getCategory());
        assertArrayEquals(new String[]{"Info"}, favorite.getGroups());
        assertEquals(CatchupType.APPEND, favorite.getSource().getType());
        assertEquals(4, favorite.getSource().getDays());
        assertEquals("?t=${start}", favorite.getSource().getTemplate());

        // Warnings come as reason keys in document order, so the playlist warning comes before the
        // favourite warning.
        assertEquals(Arrays.asList("WARNING_PLAYLIST_WITHOUT_URL", "IMPORT_WARNING_FAVORITE_INVALID"), data.getWarnings());
    }

    @Test
    public void wrongRootAndUnknownVersionGiveReasons() throws Exception {
        // Each row pairs XML with the reason it must throw: a foreign root tag, a version of
        // "2.0", and a missing version attribute.
        String[][] cases = {
                {"<Config version=\"2\"/>", "ERROR_WRONG_ROOT_TAG"},
                {"<IptvConfig version=\"2.0\"/>", "ERROR_UNKNOWN_VERSION"},
                {"<IptvConfig/>", "ERROR_UNKNOWN_VERSION"},
        };
        for (String[] c : cases) {
            try {
                parse(c[0]);
                // This line is reached only if parse returned. fail raises an AssertionError,
                // which the ConfigException catch does not take, so the test stops with the XML as
                // its message.
                fail(c[0]);
            } catch (ConfigException e) {
                assertEquals(c[1], e.getReason());
            }
        }
        // a newer version is still read, with a warning
        ConfigData newer = parse("<IptvConfig version=\"3\"/>");
        assertEquals(Arrays.asList("ERROR_NEWER_CONFIG_VERSION"), newer.getWarnings());
        // With no UdpProxies element, the proxies stay inactive.
        assertFalse(newer.isProxiesActive());
    }
}
