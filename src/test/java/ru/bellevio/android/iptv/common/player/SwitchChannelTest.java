package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ru.bellevio.android.iptv.common.App;

/**
 * J18: in the player, next / previous, last channel and number entry switch the channel playing.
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
        press(video, KeyEvent.KEYCODE_LAST_CHANNEL);
        assertEquals("Two", playing());

        press(video, KeyEvent.KEYCODE_3);
        PlayerSupport.idle(20);
        assertEquals("Three", playing());
        assertEquals("Three", PlayerSupport.service().getCurrentCommand().getChannelOptions().getName());
    }
}
