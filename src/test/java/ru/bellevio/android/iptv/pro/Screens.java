/*
 * Helpers for the screen tests. serve starts a local HTTP server and url builds addresses on it;
 * launch resolves the manifest's launcher activity and starts it as Android would; await and
 * awaitText poll by running the main looper and sleeping until a condition holds. The text and
 * search helpers walk a window's view tree; texts keeps only shown, non-empty TextView texts,
 * which the tests compare with expected strings. A test serves its playlist before launch, because
 * the launcher gets the URL during setup and awaitText then waits for the load.
 */
package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;

/**
 * Shared steps of the screen tests: a playlist server on 127.0.0.1, the launcher as Android starts
 * it, and the texts a screen shows.
 */
public final class Screens {

    /**
     * Three channels in two groups, with One and Three both under News, so category views show
     * News and Sport; the stream URLs are on the loopback address.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1:9/1\n"
            + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://127.0.0.1:9/2\n"
            + "#EXTINF:-1 group-title=\"News\",Three\nhttp://127.0.0.1:9/3\n";

    /**
     * No instances; only static helpers.
     */
    private Screens() {
    }

    /** A server on 127.0.0.1 that serves each body under its path; stop it after the test. */
    static HttpServer serve(String... pathsAndBodies) throws Exception {
        // Port 0 lets the system choose a free port, which url reads back; a backlog of 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments must come in pairs, path then body; with an odd count, i + 1 passes the end
        // and throws.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            // Encoded once outside the handler, so the length sent in the headers is the byte
            // count: the four bytes of "One" plus one per other ASCII character, more for
            // non-ASCII text.
            byte[] body = pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
            // createContext matches by path prefix, so /get.php also answers
            // /get.php?username=..., and a context for / would answer every path.
            server.createContext(pathsAndBodies[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        // With no executor set, exchanges run on the thread start creates, so the app's loads are
        // answered while the test waits.
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The launcher activity of the manifest, started with a VIEW intent for the uri (or MAIN when null). */
    @SuppressWarnings("unchecked")
    static ChannelsActivity launch(Uri uri) throws Exception {
        Context app = DataTestSupport.init();
        // Singletons that keep the first test's context start anew, as in a new process.
        java.lang.reflect.Field instance = PlaylistRepository.class.getDeclaredField("instance");
        // The static field instance is cleared by reflection; renaming that field makes every
        // launch throw NoSuchFieldException.
        instance.setAccessible(true);
        instance.set(null, null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher's class name is taken from the manifest, so the cast on return checks that
        // the launcher is ChannelsActivity.
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Intent intent = uri == null ? main : new Intent(Intent.ACTION_VIEW, uri);
        // setClassName makes the VIEW intent explicit for the same launcher.
        intent.setClassName(app, name);
        // setup runs create, start, postCreate, resume and visible in order, as Android would for
        // a shown activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(name), intent).setup();
        return (ChannelsActivity) controller.get();
    }

    /** Runs the main looper and the app's threads until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each 100 ms of looper time plus 50 ms of real sleep: about 20 s of
        // wall time and 40 s of simulated time before the final check fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // idleFor advances the paused main looper's clock so delayed messages run; the sleep
            // gives background threads and the server real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more so a timeout fails with an assertion instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the activity shows the text. */
    static void awaitText(Activity activity, String text) throws InterruptedException {
        await(() -> texts(activity).contains(text));
    }

    /** Clicks the item of the popup menu on screen that bears the title. */
    static void clickPopupItem(String title) {
        // Idle so the popup window shown by the preceding click is attached.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest window is taken as the popup.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Its list items are MenuItems matched by title; the view is passed as null since only the
        // position and id identify the item.
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString()))
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
        // Idle again so the item's action runs before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first: returns the view itself if it matches, else the first match among its children
     * in order, and null when none does.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Texts of the activity's whole window, starting at its decor view.
     */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Unlike find, collects every match in preorder, the root included, and hidden views too.
     */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden view drops its whole subtree.
        if (!view.isShown())
            return;
        // Empty texts are left out; buttons and edit fields count, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
