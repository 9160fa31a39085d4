/*
 * Runs a cast session against PlayerSupport's channel list. After local playback starts, starting
 * a session replaces the service's player with CastPlayer and loads the channel's HTTP URL on the
 * device; ending the session brings back a VlcPlaybackController in state 4. A second test starts,
 * ends and restarts a session with nothing played and checks that the category screen's mini
 * controller stays hidden, then turns visible once a channel plays. Each test builds a fresh
 * PlayerSupport and stops it afterwards.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.b_2;
import com.google.android.gms.cast.framework.i;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.pro.CategoryActivity;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.chromecast.cast.CastPlayer;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController;

/**
 * A cast session makes the service play the channel on the device with CastPlayer (the URL
 * and its custom data loaded there); ending the session resumes local playback.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The session is ended only while ChromecastService reports a connection, because the
        // first test ends its own session and the second leaves one open.
        if (ChromecastService.getInstance(support.context).isConnected()) {
            b_2.e(support.context).c().endCurrentSession(true);
        }
        support.stop();
    }

    @Test
    public void castSessionPlaysOnDeviceAndItsEndResumesLocally() throws Exception {
        support.play(0);
        // support.http gives the exact test-server address, and the device must hold this same
        // string both from loaded.C() and under the iptv_url key.
        String url = support.http("/one.ts");

        b_2.e(support.context).c().startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(20);

        PlaybackService service = PlayerSupport.service();
        assertEquals(CastPlayer.class, service.requirePlayer().getClass());
        MediaInfo loaded = ChromecastService.getInstance(support.context).getRemoteMediaClient().j();
        assertEquals(url, loaded.C());
        assertEquals(url, loaded.D().getString("iptv_url"));

        b_2.e(support.context).c().endCurrentSession(true);
        PlayerSupport.idle(20);
        // Local playback must come back without any further call; awaitState(4) returns the
        // controller the service now holds, which must be libVLC's rather than CastPlayer.
        PlaybackController local = PlayerSupport.awaitState(4);
        assertTrue(local instanceof VlcPlaybackController);
        assertEquals(4, local.getPlayerState());
    }

    /** The channel list's mini controller appears for a channel cast in a second session, as in the first. */
    @Test
    public void miniControllerFollowsTheNextSession() throws Exception {
        CategoryActivity category = support.openCategory();
        android.view.View bar = category.findViewById(R.id.cast_mini_controller_container);
        i sessions = b_2.e(support.context).c();
        sessions.startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(5);
        sessions.endCurrentSession(true);
        PlayerSupport.idle(5);
        sessions.startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(5);
        // Sessions alone, with no channel played, leave the bar hidden.
        assertEquals(android.view.View.GONE, bar.getVisibility());

        support.play(category, 0);
        // Polls for up to 100 idle steps and stops as soon as the bar shows, so a late update
        // still passes while a missing one fails at the next assert.
        for (int i = 0; i < 100 && bar.getVisibility() != android.view.View.VISIBLE; i++)
            PlayerSupport.idle(1);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
    }
}
