/*
 * Covers the launcher's channel lists for a four-channel playlist served locally. setUp starts the
 * server, launches ChannelsActivity on its URL and waits for the last channel to appear. One test
 * opens the News category from the categories list and checks the order in CategoryActivity. It
 * then checks that sorting by name survives switching to grid and tile fragments. The other test
 * types a query into the toolbar search view and expects a single match.
 */
package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.GridChannelsFragment;
import ru.bellevio.android.iptv.common.TileChannelsFragment;

/**
 * A category picked on the launcher's categories tab opens CategoryActivity with its
 * channels; search filters the channels; the view mode (grid, tiles) and sort order change the
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    /**
     * News holds One, Two and Three in file order, with Four of Sport placed between them.
     */
    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1:9/1\n"
            + "#EXTINF:-1 group-title=\"News\",Two\nhttp://127.0.0.1:9/2\n"
            + "#EXTINF:-1 group-title=\"Sport\",Four\nhttp://127.0.0.1:9/4\n"
            + "#EXTINF:-1 group-title=\"News\",Three\nhttp://127.0.0.1:9/3\n";

    private HttpServer server;
    private ChannelsActivity channels;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a loaded list; "Three" is the last entry, so its appearance means
        // the whole playlist was parsed.
        server = Screens.serve("/list.m3u", M3U);
        channels = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(channels, "Three");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void categoryScreenSortsAndChangesViewMode() throws Exception {
        ListView categories = null;
        // The categories list is the one whose position 1 is "News"; with several matches the last
        // one found is used.
        for (ListView list : Screens.findAll(channels.getWindow().getDecorView(), ListView.class))
            if (list.getCount() > 0 && "News".equals(String.valueOf(list.getItemAtPosition(1))))
                categories = list;
        // The click starts CategoryActivity, whose intent is captured from the shadow and used to
        // build it.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent intent = shadowOf(channels).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        Screens.await(() -> rows(category).size() == 3);
        assertEquals("News", category.getTitle().toString());
        // Before sorting, rows follow the playlist order.
        assertEquals(List.of("One", "Two", "Three"), rows(category));

        shadowOf(category).clickMenuItem(R.id.menu_sort_by_name);
        // Sorting by name gives alphabetical order: "One" < "Three" < "Two".
        Screens.await(() -> rows(category).equals(List.of("One", "Three", "Two")));

        shadowOf(category).clickMenuItem(R.id.menu_view_grid);
        Screens.await(() -> category.getSupportFragmentManager()
                .findFragmentById(R.id.channels_fragment_container) instanceof GridChannelsFragment);
        // The fragment type changes first; the sorted order must carry over into the new fragment.
        Screens.await(() -> rows(category).equals(List.of("One", "Three", "Two")));

        shadowOf(category).clickMenuItem(R.id.menu_view_tile);
        Screens.await(() -> category.getSupportFragmentManager()
                .findFragmentById(R.id.channels_fragment_container) instanceof TileChannelsFragment);
        Screens.await(() -> rows(category).equals(List.of("One", "Three", "Two")));
    }

    @Test
    public void searchFindsChannels() throws Exception {
        Toolbar toolbar = channels.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem search = null;
        // The search item is found by title, since the test does not look it up by id; the last
        // match is kept.
        for (int i = 0; i < menu.size(); i++)
            if (channels.getString(R.string.menu_search).equals(String.valueOf(menu.getItem(i).getTitle())))
                search = menu.getItem(i);
        search.expandActionView();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) search.getActionView()).setQuery("thr", false);
        View results = channels.findViewById(R.id.fragment_container);
        Screens.await(() -> Screens.texts(results).equals(List.of("Three")));
    }

    /**
     * Idles the main looper first, so the texts read reflect any pending list update.
     */
    private static List<String> rows(CategoryActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(activity.findViewById(R.id.channels_fragment_container));
    }
}
