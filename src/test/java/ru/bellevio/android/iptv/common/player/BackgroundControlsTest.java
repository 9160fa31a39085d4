package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.b_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.App;

/**
 * J21: the playback notification's actions reach the service as its commands (next, previous).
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
        support.stop();
    }

    /** Android starts the service with the intent of the action the user taps. */
    private void tap(int title) throws InterruptedException {
        PlaybackService service = PlayerSupport.service();
        Notification playing = shadowOf(service).getLastForegroundNotification();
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
}
