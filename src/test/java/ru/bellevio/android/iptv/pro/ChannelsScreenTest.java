package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import OnlineTV.iptv.R;

/**
 * J1, J6, J7, J37: the launcher opens a playlist handed to it by URL and shows its channels by tabs;
 * a page that is no playlist shows the load error; back twice leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsScreenTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void opensPlaylistByUrlInTabs() throws Exception {
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(activity, "Three");

        List<String> texts = Screens.texts(activity);
        Application app = RuntimeEnvironment.getApplication();
        for (int tab : new int[]{R.string.favorites, R.string.all_channels, R.string.categories})
            assertTrue(texts + "", texts.contains(app.getString(tab)));
        assertTrue(texts + "", texts.containsAll(List.of("list.m3u", "News", "Sport", "One", "Two")));
        // The licence stand-in refuses: the screen shows channels but plays none.
        assertTrue(activity.redirecting);
    }

    @Test
    public void pageThatIsNoPlaylistShowsError() throws Exception {
        server = Screens.serve("/page.html", "<html>Service is up and running</html>");
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/page.html")));
        Application app = RuntimeEnvironment.getApplication();
        String error = app.getString(R.string.failed_to_load_channels) + ":\n" + app.getString(R.string.invalid_file_format)
                + "\n\n" + app.getString(R.string.use_valid_playlist);
        Screens.awaitText(activity, error);
    }

    @Test
    public void backTwiceExits() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("press_back_twice_to_exit", true).commit();
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity activity = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.press_back_twice_to_exit_message),
                ShadowToast.getTextOfLatestToast());
        // The second press within two seconds goes on to the system (a root task moves to the
        // back): no second hint.
        activity.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
