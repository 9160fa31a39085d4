/*
 * Starts a loopback relay server on first use and hands each play request back with a local URI.
 * onStartCommand copies the intent, then on a pool thread gets the port from ensureServer,
 * rewrites the data and posts the result to the main thread. The server socket is the only shared
 * state and is guarded by the service's lock. An accept loop gives each connection its own pool
 * thread, where serve parses the request and picks the HTTP or UDP relay. onDestroy closes the
 * socket, which ends the accept loop, and then interrupts the pool.
 */
package ru.bellevio.android.iptv.common.service.http;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.bellevio.android.iptv.common.IptvUtils;

/**
 * Local relay on 127.0.0.1. For each started intent (data = stream URI, extras = play command) it
 * hands the intent back through HttpServerController with the local URI of
 * IptvUtils.toLocalProxyUri as data. A request for /http/&lt;host:port/path&gt; is fetched from the
 * origin; when the origin fails or drops the connection, the relay connects again and goes on
 * writing to the player. A request for /udp/&lt;host:port&gt; relays the datagrams of that group.
 */
public class HttpServerService extends Service {

    private static final String TAG = HttpServerService.class.getSimpleName();

    /** Failed connections in a row after which the relay gives up. */
    private static final int RECONNECT_ATTEMPTS = 5;
    private static final long RECONNECT_DELAY_MS = 1000;
    /**
     * Used for connect and read on the origin, and for receive on UDP sockets.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A cached pool gives start requests, the accept loop and every client connection their own
     * threads, so a long-running relay never waits for another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServerSocket serverSocket;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getData() == null) {
            return START_NOT_STICKY;
        }

        // The copy has its component cleared, so the intent handed to the screens no longer
        // targets this service.
        final Intent request = new Intent(intent);
        request.setComponent(null);
        executor.execute(() -> {
            try {
                int port = ensureServer();
                request.setData(IptvUtils.toLocalProxyUri(request.getData(), port));
                handler.post(() -> HttpServerController.notifyStreamReady(request));
            } catch (IOException e) {
                Log.w(TAG, "Local relay is not available", e);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Uses the same lock as ensureServer; closing the socket makes the blocked accept throw,
        // which ends acceptLoop.
        synchronized (this) {
            closeQuietly(serverSocket);
            serverSocket = null;
        }
        // Interrupts the relay threads; a relay sleeping between reconnects returns at once.
        executor.shutdownNow();
        super.onDestroy();
    }

    private synchronized int ensureServer() throws IOException {
        if (serverSocket == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            serverSocket = server;
            executor.execute(() -> acceptLoop(server));
        }
        return serverSocket.getLocalPort();
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                executor.execute(() -> serve(client));
            } catch (IOException e) {
                break;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();

            // A request line such as GET /http/host:8080/live.ts HTTP/1.1 comes first, and the
            // headers follow until the empty line.
            String requestLine = readLine(in);
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // Names are lower-cased so that the lookups in relayHttp match whatever case
                    // the player sent; a repeated header keeps its last value.
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }

            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // The second token is the path; a missing or short request line leaves it empty, and
            // the request gets a 404.
            String target = parts.length > 1 ? parts[1] : "";
            if (target.startsWith("/http/")) {
                relayHttp("http://" + target.substring("/http/".length()), headers, out);
            } else if (target.startsWith("/udp/")) {
                relayUdp(target.substring("/udp/".length()), out);
            } else {
                writeStatus(out, 404, "Not Found", null);
            }
        } catch (IOException e) {
            Log.d(TAG, "Client connection closed", e);
        } finally {
            // The client is closed whichever relay ran or failed, and that close is how the player
            // sees the end of the body.
            closeQuietly(client);
        }
    }

    private void relayHttp(String origin, Map<String, String> headers, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        boolean headerSent = false;
        boolean knownLength = false;
        long sent = 0;
        int failures = 0;

        while (failures < RECONNECT_ATTEMPTS) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(origin).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Only these three request headers are passed on to the origin.
                for (String name : new String[]{"user-agent", "authorization", "referer"}) {
                    if (headers.containsKey(name)) {
                        connection.setRequestProperty(name, headers.get(name));
                    }
                }
                // When resuming a response of known length, asks the origin only for the bytes
                // after those already sent.
                if (knownLength && sent > 0) {
                    connection.setRequestProperty("Range", "bytes=" + sent + "-");
                }

                int code = connection.getResponseCode();
                if (code >= 400) {
                    // Before any header has gone out, the origin's error status goes to the player
                    // unchanged. After that the status can't change, so the error counts as a
                    // failure and the relay reconnects.
                    if (!headerSent) {
                        writeStatus(out, code, connection.getResponseMessage(), null);
                        return;
                    }
                    throw new IOException("Origin answered " + code);
                }
                if (!headerSent) {
                    writeStatus(out, 200, "OK", connection.getContentType());
                    headerSent = true;
                    knownLength = connection.getContentLengthLong() >= 0;
                }

                long length = connection.getContentLengthLong();
                // If the origin answers without 206, its body starts from the beginning, so the
                // first sent bytes are skipped. For example, with sent at 5000, a 200 reply skips
                // 5000 bytes, while a 206 reply starts at 0.
                long copied = knownLength && code != HttpURLConnection.HTTP_PARTIAL ? sent : 0;
                InputStream stream = connection.getInputStream();
                int count;
                try {
                    for (long skipped = 0; skipped < copied; ) {
                        long n = stream.skip(copied - skipped);
                        if (n <= 0) {
                            throw new IOException("Origin stream ended early");
                        }
                        skipped += n;
                    }
                    while ((count = stream.read(buffer)) != -1) {
                        try {
                            out.write(buffer, 0, count);
                            out.flush();
                        } catch (IOException clientGone) {
                            // The player has closed the connection: nothing more to relay.
                            return;
                        }
                        copied += count;
                        sent += count;
                        // Any data received resets the count, so only failures with no progress
                        // between them add up to the limit.
                        failures = 0;
                    }
                } finally {
                    closeQuietly(stream);
                }
                // A response of known length has ended; a live stream without one has dropped.
                if (length >= 0 && copied >= length) {
                    return;
                }
                // The stream ended short of its length, or had no length at all: count it as a
                // failure and reconnect.
                failures++;
            } catch (IOException e) {
                Log.w(TAG, "Origin connection failed: " + origin, e);
                failures++;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            try {
                // An interrupt from shutdownNow ends the relay instead of waiting.
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (!headerSent) {
            writeStatus(out, 502, "Bad Gateway", null);
        }
    }

    private void relayUdp(String address, OutputStream out) throws IOException {
        Uri uri = Uri.parse("udp://" + address);
        // A URI without a port uses 1234.
        int port = uri.getPort() == -1 ? 1234 : uri.getPort();
        InetAddress group = InetAddress.getByName(uri.getHost());

        // The socket is created unbound so that address reuse is set before bind.
        try (MulticastSocket socket = new MulticastSocket(null)) {
            socket.setReuseAddress(true);
            // Fifteen seconds without a datagram makes receive throw, which ends the relay.
            socket.setSoTimeout(TIMEOUT_MS);
            socket.bind(new InetSocketAddress(port));
            if (group.isMulticastAddress()) {
                socket.joinGroup(group);
            }
            writeStatus(out, 200, "OK", "video/mp2t");

            byte[] buffer = new byte[64 * 1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // Runs until receive times out or a write to the player fails.
            while (true) {
                socket.receive(packet);
                int offset = 0;
                // An RTP packet (version 2) carries a 12-byte header before the TS data.
                if (packet.getLength() > 12 && (buffer[0] & 0xC0) == 0x80 && buffer[0] != 0x47) {
                    offset = 12;
                }
                // Writes the datagram minus any RTP header; for example, a 1328-byte RTP packet
                // sends 1316 bytes.
                out.write(buffer, offset, packet.getLength() - offset);
                out.flush();
                // receive shrinks the length to that of the last datagram, so it is reset here;
                // otherwise the next, larger datagram would be cut short.
                packet.setLength(buffer.length);
            }
        }
    }

    private static void writeStatus(OutputStream out, int code, String message, String contentType) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(code).append(' ').append(message == null ? "" : message).append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        // No Content-Length is sent: the body runs until the socket closes.
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Reads one byte at a time up to LF and drops CR, so GET / HTTP/1.1 followed by CR LF gives
     * GET / HTTP/1.1. It returns null only at end of stream with nothing read.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
