package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertTrue;


import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import epg.cache.EpgCache;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;

/**
 * In the player, the channel's guide (url-tvg of the playlist) gives the programme on now,
 * which the player shows with the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        PlayerSupport.reset(EpgCache.class, "instance", null);
        // Made anew on the main thread, as the application's start makes it.
        PlayerSupport.reset(TvgImportManager.class, "instance", null);
        TvgImportManager.getInstance(support.context);
        long now = System.currentTimeMillis();
        String guide = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"one.tv\"><display-name>One</display-name></channel>"
                + PlayerSupport.programme(now - 3 * 3_600_000L, now - 3_600_000L, "Earlier")
                + PlayerSupport.programme(now - 3_600_000L, now + 3_600_000L, "Evening News")
                + PlayerSupport.programme(now + 3_600_000L, now + 3 * 3_600_000L, "Later") + "</tv>";
        support.server.createContext("/guide.xml", ex -> {
            byte[] bytes = guide.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        support.guide = support.http("/guide.xml");
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    @Test
    public void playerShowsTheProgrammeOnNow() throws Exception {
        // The launcher's load of the playlist imports its guide.
        support.openCategory();
        PlayerSupport.idle(30);
        VideoActivity video = support.play(0).get();
        PlayerSupport.idle(20);
        // The controller hides after its timeout; OK shows it again.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        PlayerSupport.idle(5);
        assertTrue(Screens.texts(video.getWindow().getDecorView()).contains("Evening News"));
    }
}
