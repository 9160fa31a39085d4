package ru.bellevio.android.iptv.common.icon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/** J35: the icon map and the icons come from the server that the icons_host setting names. */
@RunWith(RobolectricTestRunner.class)
public class ChannelIconsTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(map))) {
            out.writeInt(1);
            out.writeObject("sport");
            out.writeObject("sport-1");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/channels/android/map.gz", map.toByteArray());
        serve("/channels/android/transparent/120/sport-1.png", PNG);
        server.start();

        Field instance = IconUrlResolver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void iconMapNamesTheIconThatTheServerDelivers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("icons_host", "127.0.0.1:" + server.getAddress().getPort()).commit();
        IconUrlResolver resolver = IconUrlResolver.getInstance(context);

        String iconId = resolver.getIconUrl("sport tv", null);
        assertEquals("sport-1", iconId);
        assertNull(resolver.getIconUrl("unknown", null));

        String url = resolver.getTransparentIconUrl(iconId, 100);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort()
                + "/channels/android/transparent/480/sport-1.png", url);
        try (InputStream in = new URL(resolver.getTransparentIconUrl(iconId, 120)).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // A logo that is already a URL is used as it is.
        assertEquals("file:///data/icon.png", resolver.getTransparentIconUrl("file:///data/icon.png", 120));
    }
}
