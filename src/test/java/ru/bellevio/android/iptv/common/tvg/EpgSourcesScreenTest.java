/*
 * Drives the EPG sources screen end to end against real provider data. It resets the app
 * singletons, loads a one-channel playlist and marks it as the current one. It serves an XMLTV
 * guide from a loopback HttpServer and adds that URL through the menu dialog, then waits for the
 * row to report an update. It then adds a local file through the picker result, toggles the URL
 * source off, edits it and deletes it. Each step is checked against the tvg sources table through
 * DataTestSupport.
 */
package ru.bellevio.android.iptv.common.tvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.preference.EpgSourcesActivity;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;

/** EPG sources are added by URL and by file, disabled, edited and deleted; the row shows the import state. */
@RunWith(RobolectricTestRunner.class)
public class EpgSourcesScreenTest {

    /**
     * Minimal guide: one channel "one" and one programme dated 2030, so the programme lies in the
     * future when the test runs.
     */
    private static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv><channel id=\"one\">"
            + "<display-name>One</display-name></channel><programme start=\"20300101100000 +0000\""
            + " stop=\"20300101110000 +0000\" channel=\"one\"><title>News</title></programme></tv>";

    /**
     * URL column of tvg source rows whose type column equals 2, in the order the provider returns
     * them.
     */
    private static List<String> urls(Application app) {
        return DataTestSupport.column(app, DataTestSupport.uris().tvgSourcesUri(), "url", "type=2");
    }

    /**
     * Builds a context-menu item whose menu info points at the given list position and that row's
     * adapter id. The target view is null, which is enough for the fragment's context handler as
     * the test uses it.
     */
    private static RoboMenuItem item(int id, ListView list, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, list.getItemIdAtPosition(position));
            }
        };
    }

    /**
     * Fills the URL field of the most recently shown dialog, confirms it, and lets queued work
     * finish.
     */
    private static void typeUrl(String url) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ParentalControlTest.idle();
    }

    @Test
    public void sourcesAreManagedAndShowTheirImportState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static "instance" field of both singletons by reflection, so they are created
        // again for this test's application.
        for (Class<?> singleton : new Class<?>[]{TvgImportManager.class, PlaylistRepository.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DataTestSupport.init();
        // Sources are imported for the playlist last opened.
        ParentalControlTest.loadPlaylist(app, "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/1\n");
        // The preference is set to the playlist_url of the first playlist row, the one loaded just
        // above.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("channels_url",
                DataTestSupport.column(app, DataTestSupport.uris().playlistsUri(), "playlist_url", null).get(0)).commit();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/guide.xml", exchange -> {
            byte[] body = XMLTV.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/guide.xml";
        try {
            Activity activity = Robolectric.buildActivity(EpgSourcesActivity.class,
                    new Intent(app, EpgSourcesActivity.class)).setup().get();
            ParentalControlTest.idle();
            TvgSourcesFragment fragment = (TvgSourcesFragment) ((EpgSourcesActivity) activity)
                    .getSupportFragmentManager().getFragments().get(0);
            ListView list = fragment.getListView();

            // By URL; the row shows the import state once the import has run.
            shadowOf(activity).clickMenuItem(R.id.menu_add_url);
            ParentalControlTest.idle();
            typeUrl(url);
            assertEquals(Collections.singletonList(url), urls(app));
            String status = null;
            // Polls up to 300 times; each pass idles, then reads the status text of the list child
            // at index 1, or null while that row is missing.
            for (int i = 0; i < 300 && (status == null || !status.startsWith("Updated")); i++) {
                ParentalControlTest.idle();
                View row = list.getChildAt(1);
                status = row == null ? null : ((TextView) row.findViewById(R.id.status)).getText().toString();
            }
            // The expected text is the last-update format filled with the "minutes ago" plural for
            // 0. The import must therefore have finished within the current minute.
            assertEquals(String.format(app.getString(R.string.tvg_status_last_update),
                    app.getResources().getQuantityString(R.plurals.plurals_minutes_ago, 0, 0)), status);

            // By file, from the document picker.
            File file = File.createTempFile("guide", ".xml");
            Files.write(file.toPath(), XMLTV.getBytes(StandardCharsets.UTF_8));
            shadowOf(activity).clickMenuItem(R.id.menu_select_file);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            ParentalControlTest.idle();
            // The file source is listed after the URL source.
            assertEquals(Arrays.asList(url, Uri.fromFile(file).toString()), urls(app));

            // Disable, edit, delete the URL source.
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            DataTestSupport.await(() -> DataTestSupport.column(app, DataTestSupport.uris().tvgSourcesUri(),
                    "enabled", "url=?", url).equals(Collections.singletonList("0")));
            assertTrue(fragment.onContextItemSelected(item(R.id.menu_option_edit, list, 1)));
            ParentalControlTest.idle();
            typeUrl(url + "?v=2");
            // The edited URL is still first, so editing updates the row in place instead of adding
            // a new one.
            assertEquals(url + "?v=2", urls(app).get(0));
            ParentalControlTest.idle();
            assertTrue(fragment.onContextItemSelected(item(R.id.menu_option_delete, list, 1)));
            // Deletion may finish through main-looper work, so each check idles the looper before
            // querying.
            DataTestSupport.await(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return urls(app).equals(Collections.singletonList(Uri.fromFile(file).toString()));
            });
        } finally {
            // Stops the origin even if an assertion failed, freeing its port for other tests.
            server.stop(0);
        }
    }
}
