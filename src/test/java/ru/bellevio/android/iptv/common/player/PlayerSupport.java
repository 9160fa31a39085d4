package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.pro.CategoryActivity;
import ru.bellevio.android.iptv.pro.ChannelsActivity;
import ru.bellevio.android.iptv.pro.Screens;

/**
 * The player tests' start: a playlist of live channels served on 127.0.0.1, opened by the launcher
 * (whose own playback stays behind the licence check), a channel tapped in the category screen,
 * and the VideoActivity the tap starts.
 */
final class PlayerSupport {

    final Context context;
    final HttpServer server;
    long playlistId;
    /** The playlist's guide (url-tvg), if any. */
    String guide;
    /** Gives channels One and Two the logos /one.png and /two.png (tvg-logo). */
    boolean logos;
    ActivityController<VideoActivity> video;

    PlayerSupport() throws IOException {
        // The process-wide singletons of the player start anew with each test's application.
        reset(App.class, "instance", null);
        reset(ru.bellevio.android.iptv.common.chromecast.ChromecastService.class, "instance", null);
        // Made at once on the main thread, as the service's start makes it: a player of the last
        // test that is still closing may ask for it from its own thread.
        ru.bellevio.android.iptv.common.chromecast.ChromecastService.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication());
        try {
            java.lang.reflect.Field connector = PlaybackServiceConnector.class.getDeclaredField("INSTANCE");
            connector.setAccessible(true);
            PlaybackServiceConnector.resetState((PlaybackServiceConnector) connector.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        context = DataTestSupport.init();
        // Bound again as the application's start binds it.
        PlaybackServiceConnector.bind((android.app.Application) context);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", ex -> reply(ex, "#EXTM3U" + (guide == null ? "" : " url-tvg=\"" + guide + "\"") + "\n"
                + "#EXTINF:-1 tvg-id=\"one.tv\"" + logo("/one.png") + " group-title=\"News\",One\n" + http("/one.ts") + "\n"
                + "#EXTINF:-1" + logo("/two.png") + " group-title=\"News\",Two\n" + http("/two.ts") + "\n"
                + "#EXTINF:-1 group-title=\"News\",Three\n" + http("/three.ts") + "\n"));
        server.createContext("/one.ts", PlayerSupport::live);
        server.createContext("/two.ts", PlayerSupport::live);
        server.createContext("/three.ts", PlayerSupport::live);
        // Streams run side by side (a new one opens while the old one closes).
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    static void reset(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String logo(String path) {
        return logos ? " tvg-logo=\"" + http(path) + "\"" : "";
    }

    String http(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Leaves the player as a user does, so nothing of this test reaches the next one. */
    void stop() throws InterruptedException {
        if (video != null && !video.get().isDestroyed()) {
            video.pause().stop().destroy();
        }
        PlaybackService service = service();
        if (service != null) {
            service.requirePlayer().stopThen(NoOpRunnable.INSTANCE);
        }
        idle(5);
        server.stop(0);
    }

    static void reply(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        reply(ex, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A live stream: TS-sized packets keep coming until the player goes. */
    private static void live(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(200, 188L * 1200);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < 1200; i++) {
                out.write(new byte[188]);
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException | IOException gone) {
            // The player closed the stream.
        }
    }

    /** Opens the playlist in the launcher and its category "News" in the category screen. */
    CategoryActivity openCategory() throws InterruptedException {
        Robolectric.buildActivity(ChannelsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(http("/list.m3u")))).setup();
        idle(30);
        playlistId = App.getInstance().getPlaylist().getId();
        Intent intent = new Intent(context, CategoryActivity.class).putExtra("playlist_id", playlistId)
                .putExtra("page", Page.ofName("News"));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        idle(10);
        return category;
    }

    /** Taps the channel at the position and starts the player with the intent the tap sends. */
    ActivityController<VideoActivity> play(int position) throws InterruptedException {
        return play(openCategory(), position);
    }

    ActivityController<VideoActivity> play(CategoryActivity category, int position) throws InterruptedException {
        RecyclerView list = Screens.find(category.getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(position).performClick();
        idle(2);
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertNotNull(intent);
        video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        idle(20);
        return video;
    }

    static PlaybackService service() {
        return PlaybackServiceConnector.getService();
    }

    /** Idles until the service's player reports the state (up to about thirty seconds on a slow machine). */
    static PlaybackController awaitState(int state) throws InterruptedException {
        for (int i = 0; i < 300 && service().requirePlayer().getPlayerState() != state; i++)
            idle(1);
        return service().requirePlayer();
    }

    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** An XMLTV programme of the channel one.tv. */
    static String programme(long start, long stop, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(stop))
                + "\" channel=\"one.tv\"><title>" + title + "</title></programme>";
    }
}
