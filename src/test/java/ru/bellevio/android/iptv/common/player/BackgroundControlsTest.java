package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.b_2;

import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.App;

/**
 * The playback notification's actions reach the service as its commands (next, previous,
 * pause, play), as a media button does; the background play type acts on leaving the player.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundControlsTest {

    private PlayerSupport support;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        b_2.e(support.context).c().endCurrentSession(true);
        // Ending a session starts local playback again; it is stopped with the rest.
        PlayerSupport.idle(20);
        support.stop();
    }

    /** Android starts the service with the intent of the action the user taps. */
    private void tap(int title) throws InterruptedException {
        PlaybackService service = PlayerSupport.service();
        Notification playing = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101);
        Intent command = null;
        for (Notification.Action action : playing.actions) {
            if (action.title.toString().equals(support.context.getString(title))) {
                command = shadowOf(action.actionIntent).getSavedIntent();
            }
        }
        assertNotNull(command);
        service.onStartCommand(command, 0, 1);
        PlayerSupport.idle(10);
    }

    @Test
    public void notificationActionsSwitchChannels() throws Exception {
        support.play(0);
        // While casting, the service shows the playing notification with its controls.
        b_2.e(support.context).c().startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(20);
        tap(R.string.cast_skip_next);
        assertEquals("Two", App.getInstance().getCurrentChannel().getChannelOptions().getName());
        tap(R.string.cast_skip_prev);
        assertEquals("One", App.getInstance().getCurrentChannel().getChannelOptions().getName());
    }

    /** A logo of the given width that the server sends once the latch is released. */
    private static HttpHandler logo(int width, CountDownLatch release) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", png);
        return ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            PlayerSupport.reply(ex, png.toByteArray());
        };
    }

    private Integer notificationLogoWidth() {
        android.graphics.drawable.Icon icon = shadowOf((NotificationManager) support.context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).getLargeIcon();
        return icon == null ? null : icon.getBitmap().getWidth();
    }

    /** Switched while the last channel's logo still loads, the notification waits for the new channel's own. */
    @Test
    public void notificationShowsOnlyThePlayingChannelsLogo() throws Exception {
        CountDownLatch oneSent = new CountDownLatch(1);
        CountDownLatch twoSent = new CountDownLatch(1);
        support.server.createContext("/one.png", logo(8, oneSent));
        support.server.createContext("/two.png", logo(16, twoSent));
        support.logos = true;
        support.play(0);
        b_2.e(support.context).c().startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(20);
        tap(R.string.cast_skip_next);
        assertEquals("Two", App.getInstance().getCurrentChannel().getChannelOptions().getName());

        oneSent.countDown();
        PlayerSupport.idle(10);
        assertNotEquals(Integer.valueOf(8), notificationLogoWidth());
        twoSent.countDown();
        for (int i = 0; i < 100 && !Integer.valueOf(16).equals(notificationLogoWidth()); i++)
            PlayerSupport.idle(1);
        assertEquals(Integer.valueOf(16), notificationLogoWidth());
    }

    /** The player's background play type (player settings) acts when the user leaves (HOME). */
    private void leaveWith(String backgroundPlayType) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putString("background_play_type", backgroundPlayType).commit();
        support.play(0);
        PlayerSupport.awaitState(4);
        support.video.pause().stop();
        PlayerSupport.idle(10);
    }

    @Test
    public void stopTypeStopsPlaybackOnLeaving() throws Exception {
        leaveWith("STOP");
        assertEquals(1, PlayerSupport.awaitState(1).getPlayerState());
    }

    @Test
    public void audioTypePlaysOnWithTheNotification() throws Exception {
        leaveWith("AUDIO");
        assertEquals(4, PlayerSupport.service().requirePlayer().getPlayerState());
        tap(R.string.cast_pause);
        assertNotEquals(4, PlayerSupport.service().requirePlayer().getPlayerState());
        tap(R.string.cast_play);
        assertEquals(4, PlayerSupport.awaitState(4).getPlayerState());
    }

    /** A headset's play/pause button: the manifest's MediaButtonReceiver starts the service with it. */
    @Test
    public void mediaButtonReachesTheService() throws Exception {
        support.play(0);
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(support.context.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new MediaButtonReceiver().onReceive(support.context, button);
        Intent started = shadowOf((android.app.Application) support.context).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        // The service hands the key to its media session (which Robolectric does not route further).
        assertEquals(Service.START_NOT_STICKY, PlayerSupport.service().onStartCommand(started, 0, 1));
    }
}
