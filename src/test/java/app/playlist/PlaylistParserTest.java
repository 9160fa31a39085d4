/*
 * Feeds M3U, XML and other text through PlaylistParser under Robolectric and checks what reaches
 * the sink. Each channel arrives as a ChannelRecord whose ContentValues hold the parsed fields,
 * and each playlist gives one PlaylistInfo whose categories carry the EPG source URLs. Records and
 * infos collect in instance fields, which JUnit creates anew for each test method.
 */
package app.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.catchup.CatchupType;
import app.playlist.m3u.InvalidFormatException;
import ru.bellevio.android.iptv.common.loader.ChannelRecord;
import ru.bellevio.android.iptv.common.loader.ChannelRecordSink;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaylistParserTest {
    private final List<ChannelRecord> records = new ArrayList<>();
    private final List<PlaylistInfo> infos = new ArrayList<>();

    /**
     * Wraps the collecting ItemSink in a ChannelRecordSink. The lambda in the second argument
     * returns null for every logo and name, and the last lambda returns false on every call.
     */
    private void parse(String text) throws Exception {
        ItemSink out = new ItemSink() {
            @Override
            public void onItem(PlaylistInfo item) {
                infos.add(item);
            }

            @Override
            public void add(Object item) {
                // Objects given to add are cast to ChannelRecord, so any other type fails the test
                // here.
                records.add((ChannelRecord) item);
            }
        };
        PlaylistParser.parse(new BufferedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))),
                (logo, name) -> null, new ChannelRecordSink(out), () -> false);
    }

    private ContentValues values(int i) {
        return records.get(i).getValues();
    }

    @Test
    public void m3uChannelsAndEpgSourcesReachTheSink() throws Exception {
        // 400 option lines of 32 bytes each put 12,800 bytes between the first channel's URL and
        // the next #EXTINF, and the entry after them must still be parsed whole.
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < 400; i++)
            padding.append("#EXTVLCOPT:network-caching=1000\n");
        // The text opens with a byte order mark before #EXTM3U. The header's catchup and
        // catchup-days become the first channel's values, while the second channel's own catchup
        // attributes take precedence over them.
        parse("\uFEFF#EXTM3U url-tvg=\"http://127.0.0.1/epg.xml\" catchup=\"shift\" catchup-days=\"3\"\n"
                + "#EXTINF:-1 tvg-id=\"news.id\" tvg-name=\"News_HD\" tvg-logo=\"http://127.0.0.1/news.png\" group-title=\"News;Info\" tvg-shift=\"2\",[b]News HD[/b]\n"
                + "http://127.0.0.1/news\n"
                + padding
                + "#EXTINF:-1 tvg-id=\"sport\" catchup=\"append\" catchup-source=\"?utc=${start}\" catchup-days=\"7\",Sport\n"
                + "#EXTGRP:Sports\n"
                + "#EXTVLCOPT:http-user-agent=TestAgent/1.0\n"
                + "http://127.0.0.1/sport\n"
                + "#EXTINF:-1 user-agent=\"Kodi\" group-title=\"Movies\"\n"
                + "http://127.0.0.1/movie\n");

        assertEquals(3, records.size());
        assertEquals("http://127.0.0.1/news", values(0).getAsString("url"));
        assertEquals(1, (int) values(0).getAsInteger("number"));
        // The [b] and [/b] tags around the name are removed.
        assertEquals("News HD", values(0).getAsString("name"));
        assertEquals("news.id", values(0).getAsString("tvg_id"));
        assertEquals("News_HD", values(0).getAsString("tvg_name"));
        assertEquals(2, (int) values(0).getAsInteger("tvg_shift"));
        assertEquals("http://127.0.0.1/news.png", values(0).getAsString("logo"));
        // The group-title "News;Info" is split at the semicolon into two categories.
        assertArrayEquals(new String[]{"News", "Info"}, records.get(0).getCategories());
        assertEquals(CatchupType.SHIFT.getCode(), (int) values(0).getAsInteger("catchup_type"));
        assertEquals(3, (int) values(0).getAsInteger("catchup_days"));

        // The second entry has no group-title, so its category comes from the #EXTGRP line and its
        // user agent from the #EXTVLCOPT line.
        assertArrayEquals(new String[]{"Sports"}, records.get(1).getCategories());
        assertEquals("TestAgent/1.0", values(1).getAsString("http_user_agent"));
        assertEquals(CatchupType.APPEND.getCode(), (int) values(1).getAsInteger("catchup_type"));
        assertEquals("?utc=${start}", values(1).getAsString("catchup_template"));
        assertEquals(7, (int) values(1).getAsInteger("catchup_days"));

        // the #EXTINF without a name is dropped: its url stands alone
        assertEquals("http://127.0.0.1/movie", values(2).getAsString("name"));
        assertNull(values(2).getAsString("http_user_agent"));
        // The dropped #EXTINF's group-title and user-agent do not carry over to the bare URL.
        assertEquals(0, records.get(2).getCategories().length);

        assertEquals(1, infos.size());
        // The url-tvg header attribute is passed on as the playlist's one category.
        assertArrayEquals(new String[]{"http://127.0.0.1/epg.xml"}, infos.get(0).getCategories());
    }

    @Test
    public void xmlPlaylistChannelsReachTheSink() throws Exception {
        parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\" xmlns:vlc=\"http://www.videolan.org/vlc/playlist/ns/0/\">"
                + "<trackList><track><location>http://127.0.0.1/one</location><title>One</title><album>News</album>"
                + "<image>http://127.0.0.1/one.png</image><extension application=\"http://www.videolan.org/vlc/playlist/0\">"
                + "<vlc:option>http-user-agent=XmlAgent</vlc:option></extension></track>"
                + "<track><location>http://127.0.0.1/two</location></track></trackList></playlist>");

        assertEquals(2, records.size());
        assertEquals("One", values(0).getAsString("name"));
        assertEquals("http://127.0.0.1/one.png", values(0).getAsString("logo"));
        assertEquals("XmlAgent", values(0).getAsString("http_user_agent"));
        assertArrayEquals(new String[]{"News"}, records.get(0).getCategories());
        // A track without a title takes its location as its name and is numbered by its position.
        assertEquals("http://127.0.0.1/two", values(1).getAsString("name"));
        assertEquals(2, (int) values(1).getAsInteger("number"));
        assertEquals(1, infos.size());
        // With no EPG URL in the XML, the info still arrives, with an empty category array.
        assertEquals(0, infos.get(0).getCategories().length);
    }

    @Test
    public void otherContentIsAnInvalidFormat() throws Exception {
        // Neither HTML nor text lacking the M3U header is accepted.
        for (String text : new String[]{"<html><body>404</body></html>", "hello\nhttp://127.0.0.1/x\n"}) {
            try {
                parse(text);
                fail(text);
            } catch (InvalidFormatException expected) {
            }
        }
        // No record is emitted before the format is rejected.
        assertEquals(0, records.size());
    }
}
