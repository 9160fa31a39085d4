/*
 * Starts a local HTTP server that serves a gzipped icon map and one icon, points the icons_host
 * preference at it, loads a one-channel playlist and opens its category. The channel's logo column
 * must take the map's value, and the row must request that icon under a path with a numeric
 * segment. A custom image picked through the context menu must end up as a file: logo.
 */
package ru.bellevio.android.iptv.common.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.ChannelsRecyclerFragment;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;

/**
 * The icon map and the icons come from the server that the icons_host setting names and fill
 * the channel rows; a custom icon picked from the channel's menu replaces the channel's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelIconsTest {

    /**
     * These bytes are served for the icon request and written to the picked file; only their
     * length of 7 is compared at the end.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Test
    public void rowsShowServedIconsAndTheCustomIconReplacesThem() throws Exception {
        Application app = (Application) DataTestSupport.init();
        // Clears the static instance field of both classes by reflection, so an instance left by
        // an earlier test in the same process is not reused.
        for (Class<?> singleton : new Class<?>[]{IconUrlResolver.class, IconLoader.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        // The map body is a gzipped object stream holding an entry count of 1, then the key
        // "sport", then the value "sport-1".
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(map))) {
            out.writeInt(1);
            out.writeObject("sport");
            out.writeObject("sport-1");
        }
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when icons_host is written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.endsWith("map.gz") ? map.toByteArray() : path.endsWith("/sport-1.png") ? PNG : null;
            // Unknown paths get a 404; a length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (body != null)
                    os.write(body);
            }
        });
        server.start();
        try {
            // commit writes synchronously, so the setting is in place before the playlist loads.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("icons_host", "127.0.0.1:" + server.getAddress().getPort()).commit();
            long playlist = ParentalControlTest.loadPlaylist(app,
                    "#EXTM3U\n#EXTINF:-1 group-title=\"TV\",Sport TV\nhttp://127.0.0.1:9/1\n");
            List<String> logos = DataTestSupport.column(app, DataTestSupport.uris().channelsUri(), "logo", null);

            // The channel named "Sport TV" gets the map value as its logo.
            assertEquals("sport-1", logos.get(0));

            FragmentActivity activity = ParentalControlTest.category(app, playlist, "TV");
            // Waits for the icon request by idling up to 20 rounds.
            for (int i = 0; i < 20 && requests.stream().noneMatch(p -> p.endsWith("/sport-1.png")); i++)
                ParentalControlTest.idle();
            assertTrue(requests.toString(), requests.stream().anyMatch(
                    p -> p.matches("/channels/android/transparent/\\d+/sport-1\\.png")));

            // The channel's menu item "change icon" opens the image picker; the picked image is its icon.
            ChannelsRecyclerFragment channels = (ChannelsRecyclerFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.channels_fragment_container);
            // The menu info reports position 0, the playlist's only channel, and the handler must
            // report the item as consumed.
            assertTrue(channels.onContextItemSelected(new RoboMenuItem(4) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new ImprovedRecyclerView.PositionContextMenuInfo(0, 0);
                }
            }));
            File image = File.createTempFile("icon", ".png");
            Files.write(image.toPath(), PNG);
            // The picker intent is taken from the activities started for result and answered with
            // RESULT_OK and the temp file's URI.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            // Waits until the logo becomes a file: URI whose file has the served icon's byte
            // count.
            DataTestSupport.await(() -> {
                String logo = DataTestSupport.column(app, DataTestSupport.uris().channelsUri(), "logo", null).get(0);
                return logo.startsWith("file:") && new File(Uri.parse(logo).getPath()).length() == PNG.length;
            });
        } finally {
            // The server is stopped in finally, so it shuts down even when an assertion fails.
            server.stop(0);
        }
    }
}
