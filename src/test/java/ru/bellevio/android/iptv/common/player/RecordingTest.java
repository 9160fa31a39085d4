/*
 * Drives recording from the player's toolbar menu. With always_allow_record on, the record item
 * starts a recording at once, and a row with channel name, file URI and end time appears in the
 * recordings table; a second click stops it. The recordings screen is then built: its list must
 * hand the recording to VideoActivity by its own file URI, and its rename action must write the
 * new name to the row. A second test turns the preference off so the item first shows
 * StartRecordDialog, then checks the item's title while recording and its visibility while
 * casting.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.b_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.player.recording.StartRecordDialog;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * The player's record item records the channel to a file with a recordings row, and
 * stops it; the recordings screen lists it and plays it in the app's player.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        // With this on, the record item starts recording at once, without the confirmation dialog
        // the second test goes through.
        PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putBoolean("always_allow_record", true).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    /**
     * Reads the first recordings row as channel name, file URI and end time, or returns null while
     * the table is empty; try-with-resources closes the cursor.
     */
    private String[] recording() {
        try (Cursor cursor = support.context.getContentResolver().query(DataTestSupport.uris().recordingsUri(),
                new String[]{"channel_name", "url", "end_time"}, null, null, null)) {
            if (!cursor.moveToFirst())
                return null;
            return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        }
    }

    @Test
    public void recordsChannelToFileAndStops() throws Exception {
        VideoActivity video = support.play(0).get();

        shadowOf(video).clickMenuItem(R.id.menu_recording);
        PlayerSupport.idle(20);
        assertTrue(PlayerSupport.service().requirePlayer().isRecording());
        // The row and the file's bytes show up asynchronously, so each is awaited before it is
        // read.
        DataTestSupport.await(() -> recording() != null);
        String[] row = recording();
        File file = new File(Uri.parse(row[1]).getPath());
        // The name is record- followed by six dash-separated numbers (four digits, then five of
        // two digits) and .mp4; the name itself is the assertion message, so a mismatch shows it.
        assertTrue(file.getName(), file.getName().matches("record-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // A non-empty file shows that bytes of the live stream reached it.
        DataTestSupport.await(() -> file.length() > 0);

        // The same item, clicked while recording, stops it.
        shadowOf(video).clickMenuItem(R.id.menu_recording);
        PlayerSupport.idle(20);
        // Stopping gives the row an end_time other than "0"; the await polls until it does.
        DataTestSupport.await(() -> !"0".equals(recording()[2]));
        // Position 0 of the News list is channel One.
        assertEquals("One", recording()[0]);

        // The drawer's recordings item opens the recordings screen, which lists the channel.
        android.app.Activity list = org.robolectric.Robolectric.buildActivity(
                ru.bellevio.android.iptv.pro.RecordingsActivity.class,
                new android.content.Intent(support.context, ru.bellevio.android.iptv.pro.RecordingsActivity.class))
                .setup().get();
        PlayerSupport.idle(20);
        // "By channel" lists the playlist's channels; "By date" the recording, under its channel.
        assertEquals(2, java.util.Collections.frequency(Screens.texts(list.getWindow().getDecorView()), "One"));

        // The recording plays in the app's own player: its file URI does not leave the app.
        Screens.findAll(list.getWindow().getDecorView(), RecyclerView.class).get(1).getChildAt(0).performClick();
        // The second RecyclerView in the screen's view tree holds the recording; its first row was
        // clicked, so the next started intent must target VideoActivity with the row's file URI as
        // data.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(row[1], play.getData().toString());

        // The recording's menu item "rename" names the recording.
        Screens.find(list.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        PlayerSupport.idle(3);
        // The By date page's fragment is taken as the first ChannelsFragment among the activity's
        // fragments.
        androidx.fragment.app.Fragment byDate = ((androidx.fragment.app.FragmentActivity) list)
                .getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ru.bellevio.android.iptv.common.ChannelsFragment).findFirst().get();
        // No long-press happens: a RoboMenuItem with id 1 carries a PositionContextMenuInfo for
        // position 0, and onContextItemSelected must return true for the item to count as handled.
        assertTrue(byDate.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView.PositionContextMenuInfo(0, 0);
            }
        }));
        PlayerSupport.idle(3);
        // The rename dialog is the first child fragment of the By date fragment.
        AlertDialog rename = (AlertDialog) ((androidx.fragment.app.DialogFragment)
                byDate.getChildFragmentManager().getFragments().get(0)).getDialog();
        ((android.widget.EditText) rename.findViewById(R.id.rename_text)).setText("Evening news");
        // The positive button saves the name; the await below polls the name column until it holds
        // the new text.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerSupport.idle(3);
        DataTestSupport.await(() -> DataTestSupport.column(support.context, DataTestSupport.uris().recordingsUri(),
                "name", null).contains("Evening news"));
    }

    /** The record item offers to stop while recording, and is not offered while casting. */
    @Test
    public void recordItemFollowsRecordingAndCasting() throws Exception {
        // Turned off here, so the first click shows StartRecordDialog instead of recording at
        // once.
        PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putBoolean("always_allow_record", false).commit();
        VideoActivity video = support.play(0).get();
        // Kept from before recording, so the same item's title can be read after the state
        // changes.
        MenuItem record = ((Toolbar) video.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_recording);

        shadowOf(video).clickMenuItem(R.id.menu_recording);
        PlayerSupport.idle(3);
        StartRecordDialog confirm = (StartRecordDialog) video.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StartRecordDialog).findFirst().get();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerSupport.idle(20);
        assertTrue(PlayerSupport.service().requirePlayer().isRecording());
        // While recording, the item's title switches to the stop string.
        assertEquals(video.getString(R.string.record_stop), record.getTitle().toString());
        // The recording is stopped before the casting part.
        shadowOf(video).clickMenuItem(R.id.menu_recording);
        PlayerSupport.idle(20);

        b_2.e(support.context).c().startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(20);
        // Looked up again instead of reusing record, so the visibility is read from the toolbar's
        // menu as it stands now.
        record = ((Toolbar) video.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_recording);
        assertFalse(record.isVisible());
        b_2.e(support.context).c().endCurrentSession(true);
        PlayerSupport.idle(10);
    }
}
