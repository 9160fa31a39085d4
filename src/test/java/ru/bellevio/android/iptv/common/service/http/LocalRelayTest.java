package ru.bellevio.android.iptv.common.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Restore connection: the channel plays through the relay, which reconnects when the origin drops. */
@RunWith(RobolectricTestRunner.class)
public class LocalRelayTest {

    private HttpServer origin;
    private ServiceController<HttpServerService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (origin != null) origin.stop(0);
    }

    @Test
    public void streamIsRelayedAndResumedAfterTheOriginDrops() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/live/stream.ts", exchange -> {
            byte[] part = ("part" + requests.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
            // No length: a live stream; closing the exchange drops the connection.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(part);
            }
        });
        origin.start();
        Uri stream = Uri.parse("http://127.0.0.1:" + origin.getAddress().getPort() + "/live/stream.ts");

        AtomicReference<Intent> played = new AtomicReference<>();
        HttpServiceCallbacks screen = new HttpServiceCallbacks() {
            @Override
            public void playFromIntent(Intent intent) {
                played.set(intent);
            }

            @Override
            public void onPlaylistUpdated() {
            }
        };
        HttpServerController.addCallbacks(screen);
        try {
            Intent intent = new Intent().setData(stream).putExtra("title", "News");
            service = Robolectric.buildService(HttpServerService.class, intent).create().startCommand(0, 1);
            for (int i = 0; i < 200 && played.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            HttpServerController.removeCallbacks(screen);
        }

        Intent play = played.get();
        assertNotNull(play);
        assertEquals("News", play.getStringExtra("title"));
        Uri local = play.getData();
        assertEquals("127.0.0.1", local.getHost());
        assertEquals("/http/127.0.0.1:" + origin.getAddress().getPort() + "/live/stream.ts", local.getPath());

        byte[] expected = "part1part2".getBytes(StandardCharsets.US_ASCII);
        byte[] received = new byte[expected.length];
        try (InputStream in = new URL(local.toString()).openStream()) {
            int n = 0;
            while (n < received.length) {
                int r = in.read(received, n, received.length - n);
                if (r < 0) break;
                n += r;
            }
        }
        assertEquals("part1part2", new String(received, StandardCharsets.US_ASCII));
    }
}
