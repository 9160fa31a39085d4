/*
 * Checks three VideoActivity paths, with the picture-in-picture system feature turned on in setUp.
 * The menu_pip item puts the activity in picture-in-picture mode with the player in state 4. With
 * background_play_type set to PIP, pausing the activity does the same. The sleep timer item adds a
 * SleepTimerDialog to the activity's fragments.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ru.bellevio.android.iptv.common.player.sleeptimer.SleepTimerDialog;
import OnlineTV.iptv.R;

/**
 * The player's picture-in-picture item keeps the channel playing in a picture-in-picture
 * window, as leaving the player does with the PIP background play type. The player's sleep timer item opens the timer dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureInPictureTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        // Both picture-in-picture tests depend on this feature being declared;
        // sleepTimerItemOpensTheTimer does not use it.
        shadowOf(support.context.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    @Test
    public void pipItemPlaysOnInPictureInPicture() throws Exception {
        VideoActivity video = support.play(0).get();

        shadowOf(video).clickMenuItem(R.id.menu_pip);
        PlayerSupport.idle(5);

        assertTrue(video.isInPictureInPictureMode());
        assertTrue(PlayerSupport.awaitState(4).getPlayerState() == 4);
    }

    @Test
    public void pipTypeEntersPictureInPictureOnLeaving() throws Exception {
        // commit() writes the preference synchronously, so the value is stored before play(0)
        // starts the player.
        android.preference.PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putString("background_play_type", "PIP").commit();
        VideoActivity video = support.play(0).get();

        // Pausing the activity is the leave event here; with PIP set, the channel must keep
        // playing in the picture-in-picture window instead of stopping.
        support.video.pause();
        PlayerSupport.idle(5);

        assertTrue(video.isInPictureInPictureMode());
        assertTrue(PlayerSupport.awaitState(4).getPlayerState() == 4);
    }

    @Test
    public void sleepTimerItemOpensTheTimer() throws Exception {
        VideoActivity video = support.play(0).get();

        shadowOf(video).clickMenuItem(R.id.menu_sleep_timer);
        PlayerSupport.idle(3);

        assertTrue(video.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SleepTimerDialog));
    }
}
