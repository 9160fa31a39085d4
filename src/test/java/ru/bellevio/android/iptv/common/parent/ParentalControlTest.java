/*
 * Drives parental control through the real screens under Robolectric. The settings set the PIN and
 * lock the Sport category, a context-menu item locks the channel One, and the channel list, the
 * category list and the drawer switch must then ask for the PIN once expireLock has ended the open
 * period. The static helpers keep no state; each takes the application or activity it works on.
 * The one test runs as a chain: the PIN set first is the one typed later, and each block starts
 * from the lock state the block before it left.
 */
package ru.bellevio.android.iptv.common.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.ChannelsRecyclerFragment;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.loader.LoadResult;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.loader.PlaylistListener;
import ru.bellevio.android.iptv.common.loader.PlaylistUpdateLoader;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;
import ru.bellevio.android.iptv.pro.CategoryActivity;
import ru.bellevio.android.iptv.pro.ChannelsActivity;

/**
 * The PIN is set in the settings, a channel and a category are locked, and the PIN is asked
 * before a locked channel plays and a locked category opens, once the open period has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    /**
     * Set at the start of the test; expireLock reads it.
     */
    private Application app;

    /**
     * Writes the playlist to a temp file, adds a playlist row for that path, and imports it on the
     * calling thread. The listener ignores both callbacks, and the row id is returned.
     */
    public static long loadPlaylist(Application app, String m3u) throws Exception {
        File file = File.createTempFile("list", ".m3u");
        Files.write(file.toPath(), m3u.getBytes(StandardCharsets.UTF_8));
        long id = DataTestSupport.addPlaylist(app, file.getAbsolutePath());
        PlaylistUpdateLoader loader = new PlaylistUpdateLoader(app, new PlaylistListener() {
            @Override public void onStatusChanged(String s) { }
            @Override public void onResult(LoadResult r) { }
        }, new Playlist(id, file.getAbsolutePath(), "test", null, null));
        loader.deliverResult(loader.loadInBackground());
        return id;
    }

    /**
     * Six rounds of advancing the main looper by 100 ms and sleeping 50 ms, which lets background
     * work post back and run.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Types the PIN into the shown PIN dialog and presses OK; returns the dialog's error. */
    public static CharSequence enterPin(String pin) throws InterruptedException {
        // Uses the latest dialog, so call it only while the PIN dialog is the one most recently
        // shown. A null error returned means the PIN was accepted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pin_code)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ((TextInputLayout) dialog.findViewById(R.id.pin_code_layout)).getError();
    }

    /**
     * Depth-first search that returns the first shown TextView, in child order, whose text equals
     * text, or null. isShown leaves out views inside hidden containers.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the channel row with this name; returns the player intent if it started. */
    public static Intent clickChannel(Application app, FragmentActivity activity, String name) throws InterruptedException {
        // The click goes to the text's parent, taken as the row. The result is null when no
        // activity started, for example while the PIN is being asked.
        View row = find(activity.getWindow().getDecorView(), name);
        ((View) row.getParent()).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void expireLock() {
        // touch stores the app's current time as the open-until value. After a PIN entry that
        // value is one hour ahead, so touching it ends the open period at once.
        ParentalControlSettings.lockTimeSettings(app).touch();
    }

    public static FragmentActivity category(Application app, long playlistId, String name) throws InterruptedException {
        // Opens the category screen for the playlist and the page by name, then idles so its list
        // can load.
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("playlist_id", playlistId)
                .putExtra("page", Page.ofName(name));
        FragmentActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pinGuardsLockedChannelsAndCategories() throws Exception {
        app = (Application) DataTestSupport.init();
        AppPreferences.getInstance(app).setProxyUse(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One and Two are in News and Three is in Sport; the stream URLs are compared with the
        // data of the started player intents.
        long playlist = loadPlaylist(app, "#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1:9/1\n"
                + "#EXTINF:-1 group-title=\"News\",Two\nhttp://127.0.0.1:9/2\n"
                + "#EXTINF:-1 group-title=\"Sport\",Three\nhttp://127.0.0.1:9/3\n");

        // The PIN is set in the settings: a confirmation that differs is refused.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        idle();
        ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("screen_parental_control").performClick();
        idle();
        androidx.preference.PreferenceFragmentCompat parental = (androidx.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The first entry gives no error, a different confirmation shows the mismatch error, and
        // the matching retry sets the PIN, after which isLocked holds.
        parental.findPreference("parental_control_change_pin").performClick();
        assertNull(enterPin("1234"));
        assertEquals(app.getString(R.string.dialog_error_pin_dont_match), enterPin("4321").toString());
        enterPin("1234");
        assertTrue(ParentalControlSettings.getInstance(app).isLocked());

        // Lock the category "Sport" (the PIN screen is open, so the list opens at once).
        parental.findPreference("parental_control_locked_categories").performClick();
        idle();
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = categories.getListView();
        List<String> titles = DataTestSupport.column(app, DataTestSupport.uris().categoriesUri(), "title",
                "playlist_id=?", String.valueOf(playlist));
        // The position of Sport in the provider's title list is used as the dialog position, which
        // relies on both lists having the same order.
        int sport = titles.indexOf("Sport");
        // Clicking the item with its adapter view checks it, and OK stores parental_control = 1
        // for Sport.
        list.performItemClick(list.getAdapter().getView(sport, null, list), sport, list.getItemIdAtPosition(sport));
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1"), DataTestSupport.column(app, DataTestSupport.uris().categoriesUri(),
                "parental_control", "title=?", "Sport"));

        // Lock the channel "One" from its context menu: the PIN is asked first.
        expireLock();
        FragmentActivity news = category(app, playlist, "News");
        ChannelsRecyclerFragment channels = (ChannelsRecyclerFragment) news.getSupportFragmentManager()
                .findFragmentById(R.id.channels_fragment_container);
        // A menu item with id 2 whose context info points at position 0, the first channel in
        // News; the later assert shows it locks One.
        RoboMenuItem lock = new RoboMenuItem(2) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new ImprovedRecyclerView.PositionContextMenuInfo(0, 0);
            }
        };
        assertTrue(channels.onContextItemSelected(lock));
        idle();
        // The period was ended by expireLock, so the PIN is asked before the lock applies.
        assertNull(enterPin("1234"));
        DataTestSupport.await(() -> DataTestSupport.column(app, DataTestSupport.uris().channelPreferencesUri(),
                "parental_control", "channel_name=?", "One").equals(Arrays.asList("1")));

        // After the lock period the locked channel asks for the PIN before it plays; others play.
        expireLock();
        news = category(app, playlist, "News");
        // The unlocked Two plays at once, while One starts nothing and waits for the PIN; a wrong
        // PIN shows the incorrect-PIN error.
        assertEquals("http://127.0.0.1:9/2", clickChannel(app, news, "Two").getData().toString());
        assertNull(clickChannel(app, news, "One"));
        assertEquals(app.getString(R.string.dialog_error_incorrect_pin), enterPin("0000").toString());
        assertNull(enterPin("1234"));
        // Open for an hour from the entry, on the app's clock (touch stores the app's now).
        long deadline = PreferenceManager.getDefaultSharedPreferences(app).getLong("parental_control_lock_time_view", 0);
        ParentalControlSettings.lockTimeSettings(app).touch();
        assertEquals(3_600_000L, deadline - PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("parental_control_lock_time_view", 0), 2_000);
        // Writing the deadline back undoes the touch, so the open period stays as the entry left
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("parental_control_lock_time_view", deadline).commit();
        // The PIN entry started the video activity for One.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(IptvApplication.get(app).getVideoActivityClass().getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/1", play.getData().toString());

        // A locked category asks for the PIN before it opens.
        expireLock();
        FragmentActivity main = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent(app, ChannelsActivity.class)).setup().get();
        idle();
        // Earlier intents are cleared, so the null check refers only to the Sport click.
        shadowOf(app).clearNextStartedActivities();
        View sportRow = find(main.getWindow().getDecorView(), "Sport");
        // The row's parent is the category ListView, and the click is sent by position as a user
        // tap would be.
        ListView categoryList = (ListView) sportRow.getParent();
        int position = categoryList.getPositionForView(sportRow);
        categoryList.performItemClick(sportRow, position, categoryList.getItemIdAtPosition(position));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        enterPin("1234");
        // After the PIN, the category screen opens with a Page extra named Sport.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("Sport", ((Page) open.getParcelableExtra("page")).getName());

        // The drawer's switch locks at once and asks for the PIN to unlock.
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.navigation)).getMenu();
        androidx.appcompat.widget.SwitchCompat lockSwitch = drawer.findItem(R.id.menu_parent_control)
                .getActionView().findViewById(R.id.switchForActionBar);
        assertFalse(lockSwitch.isChecked());
        // The first action turns locking on without a PIN; the second asks for the PIN, and
        // entering it turns both the switch and isEnabled off.
        drawer.performIdentifierAction(R.id.menu_parent_control, 0);
        idle();
        assertTrue(lockSwitch.isChecked() && ParentalControlSettings.getInstance(app).isEnabled());
        drawer.performIdentifierAction(R.id.menu_parent_control, 0);
        idle();
        assertNull(enterPin("1234"));
        assertFalse(lockSwitch.isChecked() || ParentalControlSettings.getInstance(app).isEnabled());

        // Hidden locked channels leave the list while the PIN is asked.
        expireLock();
        // With hiding on and the period ended, One is missing from the News list while Two is
        // still shown.
        parental.findPreference("hide_parental_lock_channels").performClick();
        assertTrue(AppPreferences.getInstance(app).isHideParentalLockChannels());
        news = category(app, playlist, "News");
        assertNull(find(news.getWindow().getDecorView(), "One"));
        assertTrue(find(news.getWindow().getDecorView(), "Two") != null);
    }
}
