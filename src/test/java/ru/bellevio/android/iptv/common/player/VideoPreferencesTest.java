/*
 * Plays channel One and drives two settings from the player. Choosing the hardware codec must move
 * the service's player to a MediaPlayerEngine. A click on the aspect ratio button must store 1 in
 * the channel row's aspect_ratio, and codec must hold 1 too, both looked up by the stream URL. A
 * second test swipes straight up on the left of the screen and expects the window's brightness
 * above 0.6.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.player.mediaplayer.MediaPlayerEngine;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * The codec chosen in the player's menu and the aspect ratio button's choice are kept for the
 * channel in video_preferences, and the codec choice moves playback to its engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreferencesTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    @Test
    public void codecAndAspectRatioAreSavedForTheChannel() throws Exception {
        String url = support.http("/one.ts");
        // ShadowMediaPlayer can only prepare a data source it has media info for; here a one-hour
        // duration (3 600 000 ms) and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        VideoActivity video = support.play(0).get();

        shadowOf(video).clickMenuItem(R.id.menu_codec_hardware);
        PlayerSupport.idle(10);
        assertTrue(PlayerSupport.service().requirePlayer() instanceof MediaPlayerEngine);

        video.findViewById(R.id.aspect_ratio).performClick();
        PlayerSupport.idle(5);
        // The channel rows carry their video_preferences.
        DataTestSupport.await(() -> DataTestSupport.column(support.context, DataTestSupport.uris().channelsUri(),
                "aspect_ratio", "channels.url=?", url).equals(Arrays.asList("1")));
        // Read only after the aspect_ratio wait, which shows the row has been written.
        assertEquals(Arrays.asList("1"), DataTestSupport.column(support.context,
                DataTestSupport.uris().channelsUri(), "codec", "channels.url=?", url));
    }

    @Test
    public void straightUpSwipeOnTheLeftRaisesTheBrightness() throws Exception {
        VideoActivity video = support.play(0).get();
        DisplayMetrics metrics = video.getResources().getDisplayMetrics();
        // x at a seventh of the width lies on the left side; y at three quarters of the height
        // leaves room for the upward move.
        float x = metrics.widthPixels / 7f;
        float y = metrics.heightPixels * 0.75f;
        long now = SystemClock.uptimeMillis();

        // A swipe with no sideways movement at all.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same x as the down event, moved up by a third of the shorter screen side: on a 480x800
        // screen that is 160 px.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x,
                y - Math.min(metrics.widthPixels, metrics.heightPixels) / 3f, 0));
        PlayerSupport.idle(2);

        // screenBrightness is a window attribute from 0 to 1; a value above 0.6 shows the swipe
        // raised it.
        assertTrue(video.getWindow().getAttributes().screenBrightness > 0.6f);
    }
}
