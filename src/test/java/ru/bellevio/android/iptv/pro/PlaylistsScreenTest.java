/*
 * Robolectric tests of the playlist screens. Each test starts the launcher through Screens.launch,
 * then builds every next screen by hand from the intent the previous one started, because
 * Robolectric only records a started activity and never runs it. Results travel back the same way:
 * a started intent is passed to ChannelsActivity.onNewIntent, and a picker's answer is delivered
 * with receiveResult. Dialogs and popup menus are reached through dialog, menuOfRow and
 * Screens.clickPopupItem, which first idle the main looper so that pending fragments and popups
 * exist. Stored playlists are read back through DataTestSupport to check that a delete reached
 * storage.
 */
package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.SelectFileActivity;
import ru.bellevio.android.iptv.common.preference.ImportConfigActivity;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * The drawer's playlist history and the playlists screen (open, edit, delete); a
 * playlist added by URL, and the Xtream Codes login, open the playlist they build; a playlist file
 * picked in the system's picker opens, and on a TV the one picked in the app's own file browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest {

    /**
     * Left null if Screens.serve throws, which is why tearDown checks it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void historyAndPlaylistsScreen() throws Exception {
        // Two paths with the same M3U body, so the two playlists differ only by URL and file name.
        server = Screens.serve("/a.m3u", Screens.M3U, "/b.m3u", Screens.M3U);
        ChannelsActivity channels = Screens.launch(Uri.parse(Screens.url(server, "/a.m3u")));
        Screens.awaitText(channels, "Three");
        // A second VIEW intent delivered to the running launcher, as a single-top activity gets
        // it; it switches to b and leaves a in the history.
        channels.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Screens.url(server, "/b.m3u"))));
        // The action bar title is the file name of the loaded playlist, so it changes once b is
        // loaded.
        Screens.await(() -> "b.m3u".equals(String.valueOf(channels.getSupportActionBar().getTitle())));

        // The drawer lists the earlier playlist under the current one; picking it switches back.
        NavigationView navigation = channels.findViewById(R.id.navigation);
        // Menu item id 1 holds the history entry.
        assertEquals("a.m3u", navigation.getMenu().findItem(1).getTitle().toString());
        navigation.getMenu().performIdentifierAction(1, 0);
        Screens.await(() -> "a.m3u".equals(String.valueOf(channels.getSupportActionBar().getTitle())));

        // "More" opens the playlists screen.
        shadowOf(channels).clearNextStartedActivities();
        // Started activities were cleared just before, so the next one recorded is the one this
        // item starts, the playlists screen.
        navigation.getMenu().performIdentifierAction(2, 0);
        // The started intent is only recorded, so the playlists screen is built from it here.
        FragmentActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();
        ListView list = playlists.findViewById(android.R.id.list);
        // Rows load asynchronously; wait until the list shows b.
        Screens.await(() -> Screens.texts(playlists).contains("b.m3u"));

        // Row 1 is the current playlist a, row 3 the older b. Edit b's name.
        menuOfRow(list, 3, R.string.menu_option_edit);
        // dialog returns the first DialogFragment it finds, so only one dialog may be open here.
        AlertDialog edit = (AlertDialog) dialog(playlists).getDialog();
        ((TextView) edit.findViewById(R.id.name)).setText("Renamed");
        // The positive button saves; idling lets the dialog close and the list reload.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.await(() -> Screens.texts(playlists).contains("Renamed"));

        // Delete it.
        menuOfRow(list, 3, R.string.menu_option_delete);
        // The row leaves the list right after the menu item is picked, with no further step in the
        // test.
        Screens.await(() -> !Screens.texts(playlists).contains("Renamed"));
        // Reads playlist_url of every stored playlist; only a's URL may remain, so b is gone from
        // storage and not only from the list.
        List<String> urls = DataTestSupport.column(playlists, DataTestSupport.uris().playlistsUri(), "playlist_url", null);
        assertEquals(List.of(Screens.url(server, "/a.m3u")), urls);

        // Open a: the channels screen gets it as a VIEW intent.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        // Opening a row starts the launcher with the playlist instead of loading it on this
        // screen.
        Intent open = shadowOf(playlists).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent carries a's URL unchanged as its data.
        assertEquals(Screens.url(server, "/a.m3u"), open.getDataString());
        assertEquals(ChannelsActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void addUrlAndXtreamCodesLogin() throws Exception {
        // Only /get.php is served; the URL added below is never fetched, so for it only the
        // started intent is checked.
        server = Screens.serve("/get.php", Screens.M3U);
        // A fresh launcher with no stored playlist yet.
        ChannelsActivity channels = Screens.launch(null);
        // With no playlist yet the launcher opens the playlists screen.
        Intent next = shadowOf(channels).getNextStartedActivity();
        // The recorded intent is turned into the playlists screen.
        FragmentActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class, next).setup().get();

        // Add by URL: an address without scheme is taken as http.
        shadowOf(playlists).clickMenuItem(R.id.menu_add_url);
        AlertDialog add = (AlertDialog) dialog(playlists).getDialog();
        ((TextView) add.findViewById(R.id.url)).setText(Screens.url(server, "/list.m3u").substring(7));
        ((TextView) add.findViewById(R.id.name)).setText("Mine");
        // Confirming starts the launcher with the URL and name.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent added = shadowOf(playlists).getNextStartedActivity();
        assertEquals(Screens.url(server, "/list.m3u"), added.getDataString());
        assertEquals("Mine", added.getStringExtra("name"));

        shadowOf(playlists).clickMenuItem(R.id.menu_xtream_codes_login);
        // Idle so the login dialog fragment is added before dialog looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) dialog(playlists).getDialog();
        ((TextView) login.findViewById(R.id.url)).setText(Screens.url(server, "/"));
        ((TextView) login.findViewById(R.id.login)).setText("user");
        ((TextView) login.findViewById(R.id.password)).setText("p&ss");
        // The ampersand in p&ss must reach the URL percent-encoded as %26, or it would split the
        // query into another parameter.
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(playlists).getNextStartedActivity();
        // The login URL is the given server root plus get.php with username, password,
        // type=m3u_plus and output=ts in that order; the server answers it because its /get.php
        // context matches any query.
        assertEquals(Screens.url(server, "/get.php?username=user&password=p%26ss&type=m3u_plus&output=ts"),
                open.getDataString());
        // The launcher (single top, below the playlists screen) gets the playlist.
        channels.onNewIntent(open);
        // Three shows the playlist loaded from /get.php; the launcher stays open afterwards.
        Screens.awaitText(channels, "Three");
        assertFalse(channels.isFinishing());
    }

    @Test
    public void playlistFileFromThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any screen asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file lies in the app's files directory and comes back as a file URI, as a picker's
        // answer would.
        File file = new File(app.getFilesDir(), "mine.m3u");
        Files.write(file.toPath(), Screens.M3U.getBytes(StandardCharsets.UTF_8));
        // With no stored playlist the launcher's next started activity is the playlists screen.
        ChannelsActivity channels = Screens.launch(null);
        FragmentActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();

        // The system's document picker answers with the file.
        shadowOf(playlists).clickMenuItem(R.id.menu_select_file);
        // The item starts a picker for a result; ACTION_OPEN_DOCUMENT shows it is the system's
        // picker, not the app's browser.
        Intent pick = shadowOf(playlists).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The chosen URI goes to the playlists screen's result handling, which then starts the
        // launcher.
        shadowOf(playlists).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The launcher gets the intent the playlists screen started.
        channels.onNewIntent(shadowOf(playlists).getNextStartedActivity());
        Screens.awaitText(channels, "Three");
        // The title shown is the file's name.
        assertTrue(Screens.texts(channels).contains("mine.m3u"));
    }

    /** On a TV the app's own file browser picks the playlist file and the settings file to import. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void playlistAndSettingsFilesFromTheAppsBrowserOnTv() throws Exception {
        // The device: a TV (leanback) with its external storage, known before the app starts.
        shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // The files are written to the external storage directory so the app's browser can list
        // them.
        ShadowEnvironment.addExternalDir("tv");
        File dir = Environment.getExternalStorageDirectory();
        Files.write(new File(dir, "mine.m3u").toPath(), Screens.M3U.getBytes(StandardCharsets.UTF_8));
        // A minimal settings file: an IptvConfig root with version 2.
        Files.write(new File(dir, "config.xml").toPath(), "<IptvConfig version=\"2\"/>".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no stored playlist the launcher's next started activity is the playlists screen.
        ChannelsActivity channels = Screens.launch(null);
        FragmentActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class,
                shadowOf(channels).getNextStartedActivity()).setup().get();

        shadowOf(playlists).clickMenuItem(R.id.menu_select_file);
        // On a TV the same item starts the app's own browser, which browse checks by component
        // name.
        Intent pick = shadowOf(playlists).getNextStartedActivityForResult().intent;
        // The browser's result intent is delivered as the picker's answer.
        shadowOf(playlists).receiveResult(pick, Activity.RESULT_OK, browse(pick, "mine.m3u"));
        // The launcher (single top, below the playlists screen) gets the playlist.
        channels.onNewIntent(shadowOf(playlists).getNextStartedActivity());
        Screens.awaitText(channels, "Three");

        // The import screen is built directly rather than reached through menus.
        Activity settings = Robolectric.buildActivity(ImportConfigActivity.class,
                new Intent(playlists, ImportConfigActivity.class)).setup().get();
        settings.findViewById(R.id.import_select_file_button).performClick();
        // Its select button starts the same browser for a result.
        pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, browse(pick, "config.xml"));
        // An enabled import button after the pick shows that the config.xml result arrived.
        assertTrue(settings.findViewById(R.id.import_button).isEnabled());
    }

    /** Picks the file in the browser the intent starts; returns the browser's result. */
    private static Intent browse(Intent intent, String file) throws Exception {
        // Fails unless the intent targets SelectFileActivity.
        assertEquals(SelectFileActivity.class.getName(), intent.getComponent().getClassName());
        SelectFileActivity browser = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        // The browser lists files asynchronously; wait until the name shows.
        Screens.awaitText(browser, file);
        // The first ListView found in the browser's window.
        ListView list = Screens.find(browser.getWindow().getDecorView(), ListView.class);
        // Rows are matched by their text, so each row view must be a TextView; every matching row
        // is clicked, with its position also used as its id.
        for (int i = 0; i < list.getChildCount(); i++)
            if (file.equals(((TextView) list.getChildAt(i)).getText().toString()))
                list.performItemClick(list.getChildAt(i), i, i);
        // Picking a file finishes the browser with its result set.
        assertTrue(browser.isFinishing());
        return shadowOf(browser).getResultIntent();
    }

    /**
     * Opens a row's menu through its context_bar_image view and picks the popup item whose title
     * is the string's text.
     */
    private static void menuOfRow(ListView list, int row, int item) {
        // Row is a child index of the list, so the rows must be laid out; idling first lets the
        // adapter fill them.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(R.id.context_bar_image).performClick();
        Screens.clickPopupItem(list.getContext().getString(item));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Idle so dialog fragments that were shown have been added before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment)
                return (DialogFragment) fragment;
        // Reached when no fragment is a DialogFragment.
        throw new AssertionError("no dialog");
    }
}
