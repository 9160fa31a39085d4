/*
 * Checks that a config XML document, served through a registered content URI, is parsed by
 * ConfigImportLoader and written into the provider tables and the app preferences. Each test
 * builds the XML as a string, runs it through load with a place value, checks the result's success
 * flag and message list, and then reads rows back with DataTestSupport.column. The Before method
 * gives every test a fresh context from DataTestSupport.init, so rows from one test never reach
 * another.
 */
package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * ConfigImportLoader parses a config and ConfigImporter writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigImportTest {

    /**
     * Replaced before each test by setUp.
     */
    private Context context;

    @Before
    public void setUp() {
        context = DataTestSupport.init();
    }

    /**
     * Registers the XML bytes under a content URI and calls loadInBackground directly, so the
     * whole import runs on the test thread and is finished when the result comes back. The place
     * argument goes unchanged to the loader; the tests pass 1 and 0.
     */
    private ImportResult load(String xml, int place) {
        // The text's hash keeps the URIs of different documents apart, while two identical
        // documents share one URI.
        Uri uri = Uri.parse("content://configs.test/" + xml.hashCode());
        shadowOf(context.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The result is cast to ImportResult because the asserts need its success flag and
        // messages.
        return (ImportResult) new ConfigImportLoader(context, uri, place).loadInBackground();
    }

    @Test
    public void importsRowsAndPreferences() {
        // An existing playlist with access time 1000 is the baseline that the imported playlist's
        // access time must exceed.
        long old = DataTestSupport.addPlaylist(context, "http://127.0.0.1/old.m3u");
        ContentValues accessed = new ContentValues();
        accessed.put("playlist_access_time", 1000L);
        context.getContentResolver().update(DataTestSupport.uris().playlistUri(old), accessed, null, null);
        // One entry of each section is imported: a playlist, an active EPG source, an active proxy
        // group with one proxy, a channel preference and a favourite channel, with place 1.
        ImportResult result = load("<IptvConfig version=\"2\">"
                + "<Playlists><Playlist><Name>Main</Name><Url>http://127.0.0.1/a.m3u</Url><AccessTime>50</AccessTime></Playlist></Playlists>"
                + "<EpgSources><EpgSource active=\"true\"><Url>http://127.0.0.1/epg.xml</Url></EpgSource></EpgSources>"
                + "<UdpProxies active=\"true\"><UdpProxy active=\"true\"><Name>p</Name><Host>127.0.0.1</Host><Port>4022</Port><Type>0</Type></UdpProxy></UdpProxies>"
                + "<Preferences><Preference><ChannelName>News</ChannelName><Favorite>1</Favorite><SortId>3</SortId></Preference></Preferences>"
                + "<Favorites><Channel><Name>Sport</Name><Url>http://127.0.0.1/sport</Url><Number>1</Number>"
                + "<Category>Info</Category><PlaylistUrl>http://127.0.0.1/a.m3u</PlaylistUrl></Channel></Favorites>"
                + "</IptvConfig>", 1);

        // A clean import reports success with no messages at all, not even warnings.
        assertTrue(result.isSuccess());
        assertEquals(Collections.emptyList(), result.getMessages());
        // Placed first: the imported playlist is the most recently accessed one.
        assertTrue(Long.parseLong(DataTestSupport.column(context, DataTestSupport.uris().playlistsUri(),
                "playlist_access_time", "playlist_url=?", "http://127.0.0.1/a.m3u").get(0)) > 1000L);
        // An EPG source with active="true" is stored as type 2 with enabled set to 1.
        assertEquals(Arrays.asList("http://127.0.0.1/epg.xml"), DataTestSupport.column(context,
                DataTestSupport.uris().tvgSourcesUri(), "url", "type=2 AND enabled=1"));
        assertEquals(Arrays.asList("127.0.0.1"), DataTestSupport.column(context,
                DataTestSupport.uris().udpProxiesUri(), "host", null));
        // The active attribute on UdpProxies reaches the proxy-use preference, not only the proxy
        // row.
        assertTrue(AppPreferences.getInstance(context).isProxyUse());
        assertEquals(Arrays.asList("3"), DataTestSupport.column(context,
                DataTestSupport.uris().channelPreferencesUri(), "sort_id", "channel_name=? AND favorite=1", "News"));
        // Favourite channels are stored under playlist_id -2, and each keeps its own category.
        assertEquals(Arrays.asList("Sport"), DataTestSupport.column(context,
                DataTestSupport.uris().channelsUri(), "name", "playlist_id=-2 AND category=?", "Info"));
    }

    @Test
    public void sourceWithoutActiveAttributeIsImportedDisabled() {
        // Here the EpgSource has a name attribute but no active attribute, and place is 0.
        ImportResult result = load("<IptvConfig version=\"2\"><EpgSources><EpgSource name=\"Guide\">"
                + "<Url>http://127.0.0.1/guide.xml</Url></EpgSource></EpgSources></IptvConfig>", 0);
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList("http://127.0.0.1/guide.xml"), DataTestSupport.column(context,
                DataTestSupport.uris().tvgSourcesUri(), "url", "type=2 AND enabled=0"));
    }

    @Test
    public void wrongRootTagGivesLoaderError() {
        // A root element other than IptvConfig makes the load fail with exactly one message, the
        // request to re-export the configuration.
        ImportResult result = load("<Config version=\"2\"/>", 0);
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList(context.getString(R.string.import_message_reexport_configuration)),
                result.getMessages());
    }
}
