/*
 * Runs PlaylistUpdateLoader against playlists read from a temp file, a registered content URI and
 * a local HttpServer, and checks the channel, category, EPG-source and playlist rows it writes.
 * The load helpers add a playlist row, call loadInBackground on the test thread, and pass the
 * result to deliverResult. deliverResult reports to an anonymous PlaylistListener, which stores
 * what it gets in the status and result fields the asserts read. The tests cover the Xtream xmltv
 * fallback, stored channels kept within the update period, error statuses, and favourites
 * surviving a forced reload.
 */
package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * PlaylistUpdateLoader imports a playlist into the provider's database.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoadTest {

    /**
     * The url-tvg header value that each import of M3U must turn into a type 1 EPG source.
     */
    private static final String EPG = "http://127.0.0.1/epg.xml.gz";
    /**
     * Three channels in this order: One in News, Two in Sport and Three in News.
     */
    private static final String M3U = "#EXTM3U url-tvg=\"" + EPG + "\"\n"
            + "#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1/1\n"
            + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://127.0.0.1/2\n"
            + "#EXTINF:-1 group-title=\"News\",Three\nhttp://127.0.0.1/3\n";

    private Context context;
    private HttpServer server;
    private String status;
    private LoadResult result;

    @Before
    public void setUp() throws Exception {
        context = DataTestSupport.init();
        // Port 0 asks for any free port on loopback; http() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> reply(exchange, M3U));
        // Serves the list from its first newline on, so the #EXTM3U line with its url-tvg
        // attribute is dropped and the body starts with "\n#EXTINF".
        server.createContext("/get.php", exchange -> reply(exchange, M3U.substring(M3U.indexOf('\n'))));
        // An HTML-like body with no playlist lines, used for the invalid-format case.
        server.createContext("/page.html", exchange -> reply(exchange, "Service is up and running"));
        server.start();
    }

    /**
     * Sends 200 with the exact byte length, then closes the body stream, which ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String http(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Adds a new playlist row for the URL, imports it without forcing, and returns the row id.
     */
    private long load(String url, boolean force) {
        long id = DataTestSupport.addPlaylist(context, url);
        load(id, url, force);
        return id;
    }

    private void load(long id, String url, boolean force) {
        // Both fields are cleared first, so the asserts see only the callbacks from this run.
        status = null;
        result = null;
        PlaylistUpdateLoader loader = new PlaylistUpdateLoader(context, new PlaylistListener() {
            @Override
            public void onStatusChanged(String s) {
                status = s;
            }

            @Override
            public void onResult(LoadResult r) {
                result = r;
            }
        }, new Playlist(id, url, "test", null, null));
        loader.setForceReload(force);
        // loadInBackground runs on the calling thread, and deliverResult passes its result to the
        // listener.
        loader.deliverResult(loader.loadInBackground());
    }

    private void assertImported(long id) {
        // A successful import sends no status at all. The channels must keep the file's order and
        // categories, the playlist must have exactly one type 1 EPG source, and update_time must
        // be positive.
        assertNull(status);
        assertEquals(id, result.getPlaylistId());
        String playlist = String.valueOf(id);
        assertEquals(Arrays.asList("One", "Two", "Three"), DataTestSupport.column(context,
                DataTestSupport.uris().channelsUri(), "name", "playlist_id=?", playlist));
        assertEquals(Arrays.asList("News", "Sport", "News"), DataTestSupport.column(context,
                DataTestSupport.uris().channelsUri(), "category", "playlist_id=?", playlist));
        assertEquals(Arrays.asList(EPG), DataTestSupport.column(context,
                DataTestSupport.uris().tvgSourcesUri(), "url", "type=1 AND playlist_id=?", playlist));
        try (Cursor cursor = context.getContentResolver().query(DataTestSupport.uris().playlistUri(id),
                new String[]{"update_time"}, null, null, null)) {
            assertTrue(cursor.moveToFirst() && cursor.getLong(0) > 0);
        }
    }

    @Test
    public void importsFromFileContentAndHttp() throws Exception {
        File file = File.createTempFile("list", ".m3u");
        Files.write(file.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        assertImported(load(file.getAbsolutePath(), false));

        Uri content = Uri.parse("content://playlists.test/list.m3u");
        shadowOf(context.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(M3U.getBytes(StandardCharsets.UTF_8)));
        assertImported(load(content.toString(), false));

        // All three imports of the same list share the category titles, so only News and Sport
        // exist.
        assertImported(load(http("/list.m3u"), false));
        // Each title is one category, whatever the number of playlists.
        assertEquals(Arrays.asList("News", "Sport"), DataTestSupport.column(context,
                DataTestSupport.uris().categoriesUri(), "title", null));
    }

    @Test
    public void xtreamPlaylistWithoutTvgUrlGetsXmltvSourceAndFreshListIsKept() {
        // HttpServer matches contexts by path, so the query string with the credentials still
        // reaches /get.php.
        String url = http("/get.php?username=u&password=p&type=m3u_plus&output=ts");
        long id = load(url, false);
        // The body has no url-tvg, so the source becomes the same URL with get.php replaced by
        // xmltv.php and the query kept.
        assertEquals(Arrays.asList(url.replace("get.php", "xmltv.php")), DataTestSupport.column(context,
                DataTestSupport.uris().tvgSourcesUri(), "url", "type=1 AND playlist_id=?", String.valueOf(id)));

        // Within the update period the stored channels are kept: the changed list is not read.
        server.removeContext("/get.php");
        // The new body has a single channel, Four; if it were read, the channel count would drop
        // to 1.
        server.createContext("/get.php", exchange -> reply(exchange, "#EXTM3U\n#EXTINF:-1,Four\nhttp://127.0.0.1/4\n"));
        // A repeat load without force: no status is sent, and the three stored channels stay.
        load(id, url, false);
        assertNull(status);
        assertEquals(3, DataTestSupport.column(context, DataTestSupport.uris().channelsUri(), "name",
                "playlist_id=?", String.valueOf(id)).size());
    }

    @Test
    public void missingFileAndOtherBodyEndInErrorStatus() {
        // A path in the cache directory that was never created.
        String path = new File(context.getCacheDir(), "missing.m3u").getAbsolutePath();
        load(path, false);
        // An error status is the failure prefix, a colon and a newline, then the detail; here the
        // detail is file_not_found with the path.
        String failed = context.getString(R.string.failed_to_load_channels) + ":\n";
        assertEquals(failed + context.getString(R.string.file_not_found, path), status);

        // A body that is not a playlist gives the invalid-format detail, and no result is
        // delivered.
        load(http("/page.html"), false);
        assertEquals(failed + context.getString(R.string.invalid_file_format), status);
        assertNull(result);
    }

    @Test
    public void reloadKeepsFavorites() throws Exception {
        String url = http("/list.m3u");
        long id = load(url, false);
        // The favourite is set asynchronously by name and URL, so the test waits until exactly one
        // favourite row is stored.
        new ChannelDbHelper(context).setFavoriteAsync("Two", "http://127.0.0.1/2", true);
        String[] args = {String.valueOf(id)};
        DataTestSupport.await(() -> DataTestSupport.column(context, DataTestSupport.uris().channelsUri(),
                "name", "favorite=1 AND playlist_id=?", args).size() == 1);

        // A forced reload reads the list again and must still leave Two marked as favourite.
        load(id, url, true);
        assertImported(id);
        assertEquals(Arrays.asList("Two"), DataTestSupport.column(context,
                DataTestSupport.uris().channelsUri(), "name", "favorite=1 AND playlist_id=?", args));
    }
}
