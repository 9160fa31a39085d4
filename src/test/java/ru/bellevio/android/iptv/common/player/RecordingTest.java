package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * J23/J24: the player's record item records the channel to a file with a recordings row, and
 * stops it; the recordings screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putBoolean("always_allow_record", true).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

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
        DataTestSupport.await(() -> recording() != null);
        String[] row = recording();
        File file = new File(Uri.parse(row[1]).getPath());
        assertTrue(file.getName(), file.getName().matches("record-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        DataTestSupport.await(() -> file.length() > 0);

        shadowOf(video).clickMenuItem(R.id.menu_recording);
        PlayerSupport.idle(20);
        DataTestSupport.await(() -> !"0".equals(recording()[2]));
        assertEquals("One", recording()[0]);

        // The drawer's recordings item opens the recordings screen, which lists the channel.
        android.app.Activity list = org.robolectric.Robolectric.buildActivity(
                ru.bellevio.android.iptv.pro.RecordingsActivity.class,
                new android.content.Intent(support.context, ru.bellevio.android.iptv.pro.RecordingsActivity.class))
                .setup().get();
        PlayerSupport.idle(20);
        // "By channel" lists the playlist's channels; "By date" the recording, under its channel.
        assertEquals(2, java.util.Collections.frequency(Screens.texts(list.getWindow().getDecorView()), "One"));
    }
}
