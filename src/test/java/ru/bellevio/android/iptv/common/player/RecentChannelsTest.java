/*
 * Plays the second channel of the served playlist and lets the main looper's clock run past a
 * minute. It then opens the category screen on the Recent page of the same playlist and checks
 * that only that channel is listed. Clicking the clear-recent menu item must then remove it. Each
 * test gets a fresh PlayerSupport, which is stopped afterwards.
 */
package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.pro.CategoryActivity;

/**
 * A channel watched for a minute in the player shows on the Recent page (the player handed the
 * channel's name and URL over in swapped order), whose menu clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentChannelsTest {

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
    public void watchedChannelIsRecent() throws Exception {
        // Position 1 in the News list is Two; One and Three are not played.
        support.play(1);
        // Sixty-one seconds of main-looper time, just past the minute a channel must be watched
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        CategoryActivity recent = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(support.context, CategoryActivity.class).putExtra("playlist_id", support.playlistId)
                        .putExtra("page", Page.recent())).setup().get();
        View list = recent.findViewById(R.id.channels_fragment_container);
        // The Recent list fills asynchronously, so poll one idle step at a time, up to 50, until
        // any text appears.
        for (int i = 0; i < 50 && Screens.texts(list).isEmpty(); i++)
            PlayerSupport.idle(1);
        assertEquals(List.of("Two"), Screens.texts(list));

        shadowOf(recent).clickMenuItem(R.id.menu_clear_recent);
        for (int i = 0; i < 50 && Screens.texts(list).contains("Two"); i++)
            PlayerSupport.idle(1);
        assertFalse(Screens.texts(list).contains("Two"));
    }
}
