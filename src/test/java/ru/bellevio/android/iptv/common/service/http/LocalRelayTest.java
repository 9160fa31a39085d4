/*
 * Checks that HttpServerService turns an origin stream into a local relay URL and keeps the bytes
 * flowing when the origin connection breaks. Each test starts a JDK HttpServer on a free loopback
 * port and builds the relay URL through relay(). relay() starts the service under Robolectric and
 * captures the play intent that the service hands to a registered HttpServiceCallbacks. read()
 * then pulls bytes from the local URL. The assertions show whether the two origin answers were
 * joined without gaps or repeats.
 */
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

    /**
     * Both are set by the test method and released in tearDown, so a failed assertion does not
     * leave the port or the service open.
     */
    private HttpServer origin;
    private ServiceController<HttpServerService> service;

    @After
    public void tearDown() {
        // The service is destroyed before the origin is stopped, and each step is skipped if the
        // test failed before creating it.
        if (service != null) service.destroy();
        if (origin != null) origin.stop(0);
    }

    @Test
    public void streamIsRelayedAndResumedAfterTheOriginDrops() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the OS pick a free port; later lines read it back through getAddress().
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/live/stream.ts", exchange -> {
            // Each request gets a numbered body, so "part1" followed by "part2" proves that a
            // second request reached the origin.
            byte[] part = ("part" + requests.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
            // No length: a live stream; closing the exchange drops the connection.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(part);
            }
        });
        origin.start();
        Uri stream = Uri.parse("http://127.0.0.1:" + origin.getAddress().getPort() + "/live/stream.ts");
        Uri local = relay(stream);
        assertEquals("127.0.0.1", local.getHost());
        assertEquals("/http/127.0.0.1:" + origin.getAddress().getPort() + "/live/stream.ts", local.getPath());
        // Ten bytes are exactly two five-byte parts, so the read stops after the first
        // reconnection instead of waiting on further reconnects.
        assertEquals("part1part2", read(local, 10));
    }

    /** A file of known length that drops midway goes on from the byte it reached, not from the start. */
    @Test
    public void droppedFileIsResumedWhereItStopped() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/movie.ts", exchange -> {
            byte[] body = "0123456789".getBytes(StandardCharsets.US_ASCII);
            // The declared length is 10, but the first answer sends only 5 bytes before throwing,
            // which leaves the response short.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            if (requests.incrementAndGet() == 1) {
                // The first answer stops after five bytes: its connection is dropped.
                os.write(body, 0, 5);
                os.flush();
                // Throwing out of the handler ends the exchange before the announced length is
                // reached.
                throw new java.io.IOException("dropped");
            }
            // The second answer ignores any Range header and sends the full body with status 200
            // again.
            os.write(body);
            os.close();
        });
        origin.start();
        Uri local = relay(Uri.parse("http://127.0.0.1:" + origin.getAddress().getPort() + "/movie.ts"));
        // Reading up to 20 bytes while expecting exactly "0123456789" means bytes 0-4 of the
        // second answer must not appear twice.
        assertEquals("0123456789", read(local, 20));
    }

    /**
     * Registers a capturing callback, starts the service with the stream as intent data, and polls
     * for the resulting play intent. It gives up after 200 polls of 20 ms each, about 4 seconds.
     */
    private Uri relay(Uri stream) throws Exception {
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
        // The callback is removed in the finally block, so a screen from this test does not
        // receive calls in later tests.
        HttpServerController.addCallbacks(screen);
        try {
            Intent intent = new Intent().setData(stream).putExtra("title", "News");
            // startCommand(0, 1) delivers the intent with no flags and start id 1, as the first
            // start of the service.
            service = Robolectric.buildService(HttpServerService.class, intent).create().startCommand(0, 1);
            for (int i = 0; i < 200 && played.get() == null; i++) {
                Thread.sleep(20);
                // Idling the main looper runs work the service has posted there, including the
                // call that fills played.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            HttpServerController.removeCallbacks(screen);
        }

        Intent play = played.get();
        assertNotNull(play);
        assertEquals("News", play.getStringExtra("title"));
        // The intent's data is the local relay URL the player would open.
        return play.getData();
    }

    /** Reads up to max bytes, or to the end of the relayed stream. */
    private static String read(Uri local, int max) throws Exception {
        // Loops because one read may return fewer bytes than asked. It stops at max bytes or at
        // end of stream, and decodes only the n bytes actually received.
        byte[] received = new byte[max];
        int n = 0;
        try (InputStream in = new URL(local.toString()).openStream()) {
            while (n < received.length) {
                int r = in.read(received, n, received.length - n);
                if (r < 0) break;
                n += r;
            }
        }
        return new String(received, 0, n, StandardCharsets.US_ASCII);
    }
}
