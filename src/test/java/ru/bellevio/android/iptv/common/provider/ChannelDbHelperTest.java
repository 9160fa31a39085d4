/*
 * Tests ChannelDbHelper's favourites, the global favorites copy, moves between categories and
 * recent channels against the provider, in the forms that the channel list screens use. setUp
 * fills a fresh playlist with two channels, One and Two numbered 1 and 2, whose ids and playlist
 * id the tests share. Results are read back with DataTestSupport.column, either limited to this
 * playlist through names or through the same query ChannelCursor builds for a page. Async helper
 * calls are awaited by polling.
 */
package ru.bellevio.android.iptv.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import OnlineTV.iptv.R;
import lib.iptv.data.provider.query.SelectionBuilder;
import ru.bellevio.android.iptv.common.MoveToCategoryDialog;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelCursor;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter.GlobalFavoriteRequest;

/**
 * Favourites, the global favorites playlist, categories and recent channels through ChannelDbHelper as the
 * screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDbHelperTest {

    private Context context;
    private ChannelDbHelper helper;
    /**
     * The playlist id as text, added as the last selection argument by names.
     */
    private String playlist;
    /**
     * The ids of channels One and Two, in that order.
     */
    private long[] ids;

    @Before
    public void setUp() {
        // init resets preferences and starts the provider, so each test gets its own helper,
        // playlist and channels.
        context = DataTestSupport.init();
        helper = new ChannelDbHelper(context);
        long id = DataTestSupport.addPlaylist(context, "http://127.0.0.1/list.m3u");
        playlist = String.valueOf(id);
        ids = new long[]{addChannel(id, 1, "One"), addChannel(id, 2, "Two")};
    }

    private long addChannel(long playlistId, int number, String name) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("number", number);
        values.put("name", name);
        values.put("url", "http://127.0.0.1/" + number);
        Uri uri = context.getContentResolver().insert(DataTestSupport.uris().channelsUri(), values);
        // The inserted row's id is the last path segment of the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    private List<String> names(String selection, String... args) {
        // Copies the caller's arguments and puts the playlist id last, matching the playlist_id=?
        // added after the selection; for example names("category=?", "Kids") queries category=?
        // AND playlist_id=? with Kids and the playlist id.
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = playlist;
        return DataTestSupport.column(context, DataTestSupport.uris().channelsUri(), "name",
                selection + " AND playlist_id=?", all);
    }

    @Test
    public void favoritesByNameAndByUrl() throws Exception {
        // Each async change is awaited by polling the favourites page, first until One shows and
        // then until the page is empty again.
        helper.setFavoriteAsync("One", "http://127.0.0.1/1", true);
        DataTestSupport.await(() -> page(Page.favorites()).equals(Collections.singletonList("One")));
        helper.setFavoriteAsync("One", "http://127.0.0.1/1", false);
        DataTestSupport.await(() -> page(Page.favorites()).isEmpty());

        // Matching by url reads the url-keyed rows, which the same call writes too.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("match_favorites", "match_favorites_by_url").commit();
        // With url matching, a name that belongs to no channel still marks Two, because Two's url
        // matches.
        helper.setFavoriteAsync("Renamed", "http://127.0.0.1/2", true);
        DataTestSupport.await(() -> page(Page.favorites()).equals(Collections.singletonList("Two")));
    }

    /** A request as the channel list's "global favorite" item builds it: channel, category, playlist url. */
    private List<Long> applyGlobal(boolean favorite) {
        // The request carries the favourite flag and the playlist url; one channel with category
        // Info is added to it.
        GlobalFavoriteRequest request = new GlobalFavoriteRequest(favorite, "http://127.0.0.1/list.m3u");
        try (ChannelCursor cursor = helper.loadChannels(Long.parseLong(playlist), Page.categories(), 2)) {
            // The cursor's first row is the channel put into the request; the asserts below expect
            // it to be Two.
            assertTrue(cursor.moveToFirst());
            request.add(cursor.getChannel(), "Info");
        }
        // The returned list is what the test counts: one entry after adding, none after removing.
        return helper.applyFavorites(request);
    }

    @Test
    public void globalFavoritesPlaylist() {
        // The copy is found by playlist_id=-2 under category Info.
        assertEquals(1, applyGlobal(true).size());
        assertEquals(Collections.singletonList("Two"), DataTestSupport.column(context,
                DataTestSupport.uris().channelsUri(), "name", "playlist_id=-2 AND category=?", "Info"));
        // The source channel points at its copy, which marks it in the list.
        assertEquals(Collections.singletonList("Two"), names("favorite_id IS NOT NULL"));

        // Removing must delete the copy and clear favorite_id on the source channel.
        assertTrue(applyGlobal(false).isEmpty());
        assertTrue(DataTestSupport.column(context, DataTestSupport.uris().channelsUri(), "name",
                "playlist_id=-2", new String[0]).isEmpty());
        assertTrue(names("favorite_id IS NOT NULL").isEmpty());
    }

    @Test
    public void moveToCategoryAndNewCategory() throws Exception {
        // The channel list's "move to category" dialog, its "new category" button and dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Both channel ids go to the dialog as its channel_ids argument.
        MoveToCategoryDialog move = new MoveToCategoryDialog();
        Bundle args = new Bundle();
        args.putLongArray("channel_ids", ids);
        move.setArguments(args);
        move.show(activity.getSupportFragmentManager(), "move");
        shadowOf(Looper.getMainLooper()).idle();
        // The new-item entry opens a child dialog tagged new_category; the name is typed into its
        // pin_code text view.
        move.getDialog().findViewById(R.id.new_spinner_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog created = (android.app.AlertDialog) ((DialogFragment) move.getChildFragmentManager()
                .findFragmentByTag("new_category")).getDialog();
        ((TextView) created.findViewById(R.id.pin_code)).setText("Kids");
        // Confirming the new category and then the move dialog must put both channels into Kids.
        created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) move.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DataTestSupport.await(() -> names("category=?", "Kids").equals(Arrays.asList("One", "Two")));

        // The dialog's empty entry takes a channel out of its category.
        helper.addChannelsToCategory(new long[]{ids[0]}, -1L);
        // After One is moved with category -1, only Two stays in Kids.
        DataTestSupport.await(() -> names("category=?", "Kids").equals(Collections.singletonList("Two")));
    }

    /** A page as the channel list loads it. */
    private List<String> page(Page page) {
        // Uses the selection, arguments and sort order that ChannelCursor builds for the page, so
        // the order of names is the list's order.
        SelectionBuilder query = ChannelCursor.createQuery(context, Long.parseLong(playlist), page, null, null);
        return DataTestSupport.column(context, DataTestSupport.uris().channelsUri(), "name",
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
    }

    @Test
    public void recentChannels() throws Exception {
        long id = Long.parseLong(playlist);
        // Each mark is awaited before the next one, so the second watch is surely the later one.
        helper.markRecentAsync(id, "http://127.0.0.1/1", "One");
        DataTestSupport.await(() -> page(Page.recent()).equals(Collections.singletonList("One")));
        // The last watched comes first.
        helper.markRecentAsync(id, "http://127.0.0.1/2", "Two");
        DataTestSupport.await(() -> page(Page.recent()).equals(Arrays.asList("Two", "One")));

        // clearRecent is checked at once, without await: no channel may keep recent above 0, and
        // both must have recent=0.
        helper.clearRecent();
        assertTrue(names("recent>0").isEmpty());
        assertEquals(2, names("recent=0").size());
    }
}
