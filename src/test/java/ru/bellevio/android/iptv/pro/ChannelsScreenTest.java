/*
 * Robolectric tests of the launcher's channel screen, built on the helpers in Screens. Each test
 * serves a body from a local HTTP server, launches the launcher with a VIEW intent for its URL,
 * and polls until an expected text shows. The server field is shared between the tests and
 * tearDown, so each server is stopped even when an assert fails. The settings test writes
 * preferences through a separately built settings activity before launching the launcher a second
 * time, which then reads them.
 */
package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.preference.SettingsScreensTest;

/**
 * The launcher opens a playlist handed to it by URL and shows its channels by tabs;
 * a page that is no playlist shows the load error; the settings show on it; back twice leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsScreenTest {

    /**
     * Left null if Screens.serve throws, which is why tearDown checks it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) waits for no open exchange, so the port is freed at once.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void opensPlaylistByUrlInTabs() throws Exception {
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        // Three is the last entry of Screens.M3U, so its text means the whole list was loaded, not
        // only begun.
        Screens.awaitText(activity, "Three");

        List<String> texts = Screens.texts(activity);
        Application app = RuntimeEnvironment.getApplication();
        // The message of each failing assert is the list of shown texts, to show what the screen
        // held instead.
        for (int tab : new int[]{R.string.favorites, R.string.all_channels, R.string.categories})
            assertTrue(texts + "", texts.contains(app.getString(tab)));
        // list.m3u is the file name from the URL; News and Sport are the groups of Screens.M3U,
        // and One and Two are its channels.
        assertTrue(texts + "", texts.containsAll(List.of("list.m3u", "News", "Sport", "One", "Two")));
        assertEquals(app.getString(R.string.all_channels), selectedTab(activity));
        // The licence stand-in refuses: the screen shows channels but plays none.
        assertTrue(activity.redirecting);
    }

    @Test
    public void pageThatIsNoPlaylistShowsError() throws Exception {
        // A 200 answer whose body is HTML, so the download succeeds and only the playlist format
        // check can fail.
        server = Screens.serve("/page.html", "<html>Service is up and running</html>");
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/page.html")));
        Application app = RuntimeEnvironment.getApplication();
        // The expected text joins the same resources the screen joins: title, colon, newline,
        // reason, blank line, hint. A change to that layout on the screen must be made here too.
        String error = app.getString(R.string.failed_to_load_channels) + ":\n" + app.getString(R.string.invalid_file_format)
                + "\n\n" + app.getString(R.string.use_valid_playlist);
        Screens.awaitText(activity, error);
    }

    /** The settings a user changes on the settings screen (drawer -> Settings), as the launcher shows them. */
    @Test
    public void settingsShowOnTheLauncher() throws Exception {
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(activity, "One");
        Application app = RuntimeEnvironment.getApplication();
        // Each call builds a new settings activity; the preferences it writes are what the
        // launcher reads on its next start.
        PreferenceFragmentCompat screen = settings(app);
        // Clicking toggles each switch from its default; the checks below need both to be on.
        screen.findPreference("press_back_twice_to_exit").performClick();
        screen.findPreference("show_channel_numbers").performClick();
        SettingsScreensTest.choose(screen.findPreference("start_page"), "categories");
        // The font size restarts the app at the launcher.
        SettingsScreensTest.choose(screen.findPreference("font_size"), "1.3");

        // A MAIN launch with no URI, yet the channels of the last playlist must show.
        activity = Screens.launch(null);
        // The number prefix shows that show_channel_numbers took effect.
        Screens.awaitText(activity, "1. One");
        assertEquals(app.getString(R.string.categories), selectedTab(activity));
        assertEquals(1.3f, activity.getResources().getConfiguration().fontScale, 0.001f);

        SettingsScreensTest.choose(settings(app).findPreference("categories_appearance"), "categories_as_tabs");
        // An effectively final copy for the lambda, since activity was reassigned.
        ChannelsActivity launcher = activity;
        Screens.await(() -> tabs(launcher).contains("Sport"));

        // The first press only shows the hint.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.press_back_twice_to_exit_message), ShadowToast.getTextOfLatestToast());
        // The second press within two seconds goes on to the system (a root task moves to the
        // back): no second hint.
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static PreferenceFragmentCompat settings(Application app) {
        return SettingsScreensTest.screen(Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get());
    }

    /**
     * Titles of all tabs in order, read from the TabLayout with id tabs.
     */
    private static List<String> tabs(ChannelsActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /**
     * Needs a selected tab: with none the position is -1 and getTabAt gives null.
     */
    private static String selectedTab(ChannelsActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        return String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }
}
