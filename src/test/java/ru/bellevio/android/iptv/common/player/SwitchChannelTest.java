/*
 * Checks channel switching inside VideoActivity against the News list One, Two, Three. playing
 * reads the name of App's current channel. press sends a key down and up, then idles ten steps so
 * the switch lands before the next assertion. The first test walks next, previous, last channel,
 * digit 3 and the controller's prev/next buttons. The second checks that BACK closes the channel
 * panel without finishing the activity, and that channel up/down keys switch the channel.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.App;

/**
 * In the player, next / previous (keys and the controller's buttons), last channel, number
 * entry and the channel keys switch the channel playing.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchChannelTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    private static String playing() {
        return App.getInstance().getCurrentChannel().getChannelOptions().getName();
    }

    private static void press(VideoActivity video, int keyCode) throws InterruptedException {
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        PlayerSupport.idle(10);
    }

    @Test
    public void switchesNextPreviousLastAndByNumber() throws Exception {
        VideoActivity video = support.play(0).get();
        assertEquals("One", playing());

        press(video, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Two", playing());
        press(video, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("One", playing());
        // LAST_CHANNEL returns to the channel played before the current one: One was reached from
        // Two, so it goes back to Two.
        press(video, KeyEvent.KEYCODE_LAST_CHANNEL);
        assertEquals("Two", playing());

        // The digit picks the channel by its number, Three being third; twenty more idle steps
        // follow the ten that press gives.
        press(video, KeyEvent.KEYCODE_3);
        PlayerSupport.idle(20);
        assertEquals("Three", playing());
        // The playback service's current command must follow too, not only App's current channel.
        assertEquals("Three", PlayerSupport.service().getCurrentCommand().getChannelOptions().getName());

        // The controller's previous and next buttons.
        video.findViewById(R.id.prev).performClick();
        PlayerSupport.idle(10);
        assertEquals("Two", playing());
        // At Two, next must be enabled, since Three follows.
        assertTrue(video.findViewById(R.id.next).isEnabled());
        video.findViewById(R.id.next).performClick();
        PlayerSupport.idle(10);
        assertEquals("Three", playing());
    }

    /** The in-player channel panel: the list button opens it, BACK closes it, and with it closed the channel keys switch. */
    @Test
    public void channelPanelClosesOnBackAndChannelKeysSwitch() throws Exception {
        VideoActivity video = support.play(0).get();
        MediaControllerFragment controller = video.mediaController;
        // Sixty idle steps, six seconds of looper time, let the controller overlay hide after its
        // timeout.
        PlayerSupport.idle(60);
        assertFalse(controller.getControllerView().isOverlayVisible());

        // Two channel-up presses from One reach Three, and the channel key brings the overlay
        // back.
        press(video, KeyEvent.KEYCODE_CHANNEL_UP);
        press(video, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("Three", playing());
        assertTrue(controller.getControllerView().isOverlayVisible());

        video.findViewById(R.id.channels).performClick();
        PlayerSupport.idle(10);
        assertFalse(controller.getChannelsFragment().isChannelListHidden());
        // BACK is taken by the open panel: it closes the list and the activity keeps running.
        press(video, KeyEvent.KEYCODE_BACK);
        assertTrue(controller.getChannelsFragment().isChannelListHidden());
        assertFalse(video.isFinishing());
        press(video, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Two", playing());
    }
}
