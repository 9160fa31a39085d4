/*
 * Plays channels from PlayerSupport's list in VideoActivity and checks which engine the service
 * ends up holding and how it handles media keys and failures. useCodec stores a codec for a stream
 * URL through the content resolver. ShadowMediaPlayer is given either media info or an exception
 * for the same URL, so each test fixes whether the MediaPlayer path can open the stream. With no
 * stored codec, libVLC plays. Codec 1 with working media gives MediaPlayerEngine, and codec 1 with
 * a failing stream shows the error text. Codec 0 with a failing MediaPlayer ends on libVLC.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController;
import ru.bellevio.android.iptv.common.player.mediaplayer.MediaPlayerEngine;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;

/**
 * A channel tapped in a channel list plays in VideoActivity through PlaybackService, with the
 * engine selectPlayer picks for the channel's codec.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayChannelTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    /**
     * Inserts a row into the video preferences table keyed by the full test-server URL, so the
     * path must match the stream the played channel uses; the tests pair /one.ts with play(0) and
     * /two.ts with play(1).
     */
    private void useCodec(String path, int codec) {
        ContentValues values = new ContentValues();
        values.put("url", support.http(path));
        values.put("codec", codec);
        support.context.getContentResolver().insert(DataTestSupport.uris().videoPreferencesUri(), values);
    }

    @Test
    public void playsWithLibVlcByDefault() throws Exception {
        VideoActivity video = support.play(0).get();

        PlaybackController player = PlayerSupport.awaitState(4);
        assertTrue(player instanceof VlcPlaybackController);
        assertEquals(4, player.getPlayerState());
        List<String> texts = Screens.texts(video.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("One"));
        assertTrue(texts.toString(), texts.contains(video.getString(R.string.time_live)));

        // Play/pause stops libVLC's player (the stream) and starts it again.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(1, PlayerSupport.awaitState(1).getPlayerState());
        video.findViewById(R.id.pause).performClick();
        assertEquals(4, PlayerSupport.awaitState(4).getPlayerState());
        // The pause key pauses; the play key plays again.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals(3, PlayerSupport.awaitState(3).getPlayerState());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(4, PlayerSupport.awaitState(4).getPlayerState());
    }

    @Test
    public void playsWithMediaPlayerForHardwareCodec() throws Exception {
        useCodec("/one.ts", 1);
        // MediaInfo(3_600_000, 0) gives the shadow player a duration of 3_600_000 ms and no
        // preparation delay, so this URL prepares and can reach state 4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(support.http("/one.ts")),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

        VideoActivity video = support.play(0).get();

        PlaybackController player = PlayerSupport.awaitState(4);
        assertTrue(player instanceof MediaPlayerEngine);
        assertEquals(4, player.getPlayerState());
        List<String> texts = Screens.texts(video.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("One"));
        assertTrue(texts.toString(), texts.contains(video.getString(R.string.codec_hardware)));

        // Play/pause, as the button, stops the stream and starts it again.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        PlayerSupport.awaitState(1);
        // The checks use the instance captured before the keys, so play/pause must stop and
        // restart MediaPlayerEngine itself rather than switch engines.
        assertEquals(1, player.getPlayerState());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        PlayerSupport.awaitState(4);
        assertEquals(4, player.getPlayerState());
    }

    @Test
    public void failingStreamShowsErrorAndStops() throws Exception {
        useCodec("/two.ts", 1);
        // With codec 1 stored, this failure is not passed on to libVLC as in the codec 0 case
        // below; the error message shows and the controller still reports isOpening.
        ShadowMediaPlayer.addException(DataSource.toDataSource(support.http("/two.ts")),
                new IOException("refused"));

        VideoActivity video = support.play(1).get();

        List<String> texts = Screens.texts(video.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(video.getString(R.string.error_playing_channel)));
        assertTrue(PlayerSupport.service().requirePlayer().isOpening());
    }

    @Test
    public void autoCodecFallsBackToLibVlcWhenMediaPlayerFails() throws Exception {
        // Codec 0 leaves the choice to selectPlayer, and the IOException from MediaPlayer must end
        // with VlcPlaybackController in state 4.
        useCodec("/one.ts", 0);
        ShadowMediaPlayer.addException(DataSource.toDataSource(support.http("/one.ts")),
                new IOException("unsupported"));

        support.play(0);

        PlaybackController player = PlayerSupport.awaitState(4);
        assertTrue(player instanceof VlcPlaybackController);
        assertEquals(4, player.getPlayerState());
    }
}
