/*
 * Exercises the channel context menu and selection on ChannelsActivity with a playlist served
 * locally. Each test launches the screen, switches the ViewPager to page 1 and acts on channel
 * rows found by their text. Results are then checked on page 0, in the provider tables, or via
 * toasts. channelMenu, page, rows and dialog are shared helpers: page() picks the pager child
 * currently scrolled into view, and lastDialog() walks fragments and their child fragments to
 * reach the dialog opened last. The server field is filled by each test and stopped in tearDown.
 */
package ru.bellevio.android.iptv.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * A long press on a channel opens its context menu: favorites, global favorites (an item
 * the menu lacked), and in the global favorites playlist (the drawer's Favorites item opens it) the
 * move to a new category; favorites
 * sorted by hand; channels selected together share an action.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMenuTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void favoritesGlobalFavoritesAndNewCategory() throws Exception {
        // Two paths serve the same playlist, so the second opening is a different playlist with
        // identical channels.
        server = Screens.serve("/list.m3u", Screens.M3U, "/b.m3u", Screens.M3U);
        ChannelsActivity channels = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(channels, "Three");
        ViewPager pager = channels.findViewById(R.id.pager);
        // Page 1 lists the channels, while page 0 is where the favorites are checked.
        pager.setCurrentItem(1, false);

        channelMenu(channels, "One", R.string.channel_option_add_to_favorites);
        assertEquals(channels.getString(R.string.favorites_added), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(0, false);
        // The favorites page then holds only the channel just added.
        Screens.await(() -> rows(channels).equals(java.util.List.of("One")));

        pager.setCurrentItem(1, false);
        channelMenu(channels, "Two", R.string.channel_option_add_to_global_favorites);
        AlertDialog add = dialog(channels);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Global favorites are stored as channels rows with playlist_id -2.
        Screens.await(() -> DataTestSupport.column(channels, DataTestSupport.uris().channelsUri(), "name",
                "playlist_id=?", "-2").contains("Two"));

        // Another playlist opened after it, the drawer's Favorites item opens the global favorites.
        channels.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Screens.url(server, "/b.m3u"))));
        Screens.await(() -> "b.m3u".equals(String.valueOf(channels.getSupportActionBar().getTitle())));
        Menu drawer = ((NavigationView) channels.findViewById(R.id.navigation)).getMenu();
        // The item only becomes usable once it is visible, so the test waits before triggering it.
        Screens.await(drawer.findItem(R.id.menu_favorites)::isVisible);
        drawer.performIdentifierAction(R.id.menu_favorites, 0);
        ChannelsActivity favorites = channels;
        // "Two" is there and "Three" is absent, which shows the global favorites list is on screen
        // rather than the full playlist.
        Screens.await(() -> Screens.texts(favorites).contains("Two") && !Screens.texts(favorites).contains("Three"));
        // Its pages: all channels, categories.
        ((ViewPager) favorites.findViewById(R.id.pager)).setCurrentItem(0, false);

        channelMenu(favorites, "Two", R.string.channel_option_move_to);
        AlertDialog move = dialog(favorites);
        ((ImageButton) move.findViewById(R.id.new_spinner_item)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog create = (android.app.AlertDialog) lastDialog(
                favorites.getSupportFragmentManager().getFragments()).getDialog();
        ((TextView) create.findViewById(R.id.pin_code)).setText("Mine");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The move dialog is confirmed only after the category was created, and the new "Mine"
        // category then shows up.
        move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> Screens.texts(favorites).contains("Mine"));
    }

    @Test
    public void manualSortOfFavorites() throws Exception {
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity channels = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(channels, "Three");
        ViewPager pager = channels.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        channelMenu(channels, "One", R.string.channel_option_add_to_favorites);
        channelMenu(channels, "Three", R.string.channel_option_add_to_favorites);
        pager.setCurrentItem(0, false);
        Screens.await(() -> rows(channels).equals(List.of("One", "Three")));

        // Manual order, picked again, lets the rows be dragged: One below Three.
        shadowOf(channels).clickMenuItem(R.id.menu_sort_by_manual);
        Screens.await(() -> rows(channels).size() == 2);
        shadowOf(channels).clickMenuItem(R.id.menu_sort_by_manual);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = Screens.find(page(channels), RecyclerView.class);
        View one = list.getChildAt(0);
        View three = list.getChildAt(1);
        // Starts at One's centre and moves by the offset between the two rows' top-left corners.
        float x = one.getLeft() + one.getWidth() / 2f;
        float y = one.getTop() + one.getHeight() / 2f;
        float dx = three.getLeft() - one.getLeft();
        float dy = three.getTop() - one.getTop();
        long t = SystemClock.uptimeMillis();
        // The ACTION_DOWN is sent first so the long click that follows is treated as part of a
        // touch gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        one.performLongClick();
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Four steps of a third of the offset end at 4/3 of the gap, just past Three's
            // position, so the rows swap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx / 3, y + i * dy / 3, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 4 * dx / 3, y + 4 * dy / 3, 0));
        // One second of idling lets the drop animation finish and the new order be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Rows with a sort_id, ordered by it, must read Three then One.
        Screens.await(() -> DataTestSupport.column(channels, DataTestSupport.uris().channelPreferencesUri(), "channel_name",
                "sort_id IS NOT NULL", new String[0], "sort_id").equals(List.of("Three", "One")));
    }

    @Test
    public void multiSelectActsOnTheSelectedChannels() throws Exception {
        server = Screens.serve("/list.m3u", Screens.M3U);
        ChannelsActivity channels = Screens.launch(Uri.parse(Screens.url(server, "/list.m3u")));
        Screens.awaitText(channels, "Three");
        ViewPager pager = channels.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);

        // A long press opens the channel's menu and starts selecting; a tap adds a channel.
        RecyclerView list = Screens.find(page(channels), RecyclerView.class);
        // The long press opens a menu dialog that is dismissed, while selection stays active on
        // One.
        row(list, "One").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        row(list, "Three").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The visible count "2" shows both rows are selected.
        assertTrue(Screens.texts(channels).contains("2"));
        // The action item with id 1 is clicked; the test then expects One and Three on the
        // favorites page.
        for (ActionMenuItemView item : Screens.findAll(channels.getWindow().getDecorView(), ActionMenuItemView.class))
            if (item.getItemData().getItemId() == 1)
                item.performClick();
        pager.setCurrentItem(0, false);
        Screens.await(() -> rows(channels).equals(List.of("One", "Three")));
    }

    /**
     * Returns the first visible child whose texts include the channel, so only rows laid out on
     * screen can match.
     */
    private static View row(RecyclerView list, String channel) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (Screens.texts(list.getChildAt(i)).contains(channel))
                return list.getChildAt(i);
        throw new AssertionError(channel);
    }

    /** Long-presses the channel's row and picks the item of its context menu. */
    static void channelMenu(ChannelsActivity activity, String channel, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        row(Screens.find(page(activity), RecyclerView.class), channel).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getCount(); i++)
            if (activity.getString(item).equals(String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle())))
                menu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the pager on screen. */
    private static View page(ChannelsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no page on screen");
    }

    private static java.util.List<String> rows(ChannelsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(Screens.find(page(activity), RecyclerView.class));
    }

    /** The dialog opened last (dialogs open dialogs as child fragments). */
    private static AlertDialog dialog(ChannelsActivity activity) {
        // The main looper is idled first so a dialog just requested is already attached.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) lastDialog(activity.getSupportFragmentManager().getFragments()).getDialog();
    }

    /**
     * Depth-first search: a dialog found among child fragments replaces its parent's, so the
     * deepest dialog late in the order wins. Returns null when there is no DialogFragment.
     */
    private static DialogFragment lastDialog(java.util.List<Fragment> fragments) {
        DialogFragment last = null;
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment)
                last = (DialogFragment) fragment;
            DialogFragment child = lastDialog(fragment.getChildFragmentManager().getFragments());
            if (child != null)
                last = child;
        }
        return last;
    }
}
