package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.service.http.HttpServerService;
import ru.bellevio.android.iptv.pro.CategoryActivity;

/**
 * Restore connection: with the setting on, a channel tapped in a category plays through
 * the local relay that the category screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreConnectionTest {

    private PlayerSupport support;
    private ServiceController<HttpServerService> relay;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (relay != null) relay.destroy();
        support.stop();
    }

    @Test
    public void channelPlaysThroughTheLocalRelay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(support.context).edit()
                .putBoolean("restore_connection_on_errors", true).commit();
        CategoryActivity category = support.openCategory();
        Screens.find(category.getWindow().getDecorView(), RecyclerView.class)
                .getChildAt(0).performClick();
        PlayerSupport.idle(2);

        Intent start;
        // Android starts the service the screen asks for; Robolectric records the request.
        do {
            // Drains the recorded service starts, skipping other components, until the relay's
            // request is found or none are left (null).
            start = shadowOf(category.getApplication()).getNextStartedService();
        } while (start != null && !new Intent(support.context, HttpServerService.class).getComponent().equals(start.getComponent()));
        assertNotNull(start);
        // create, then onStartCommand with flags 0 and start id 1, delivering the recorded intent
        // as the system would.
        relay = Robolectric.buildService(HttpServerService.class, start).create().startCommand(0, 1);
        Intent play = null;
        // The player intent is only sent once the relay is up, so poll up to 100 single idle
        // steps.
        for (int i = 0; i < 100 && play == null; i++) {
            PlayerSupport.idle(1);
            play = shadowOf(category).getNextStartedActivity();
        }

        assertNotNull(play);
        Uri local = play.getData();
        assertEquals("127.0.0.1", local.getHost());
        assertEquals("/http/" + Uri.parse(support.http("/one.ts")).getAuthority() + "/one.ts", local.getPath());
    }
}
