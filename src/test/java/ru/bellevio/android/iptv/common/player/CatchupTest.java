package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import OnlineTV.iptv.R;
import epg.cache.EpgCache;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.player.tvg.PlayerScheduleFragment;

/**
 * J17: a past programme of a channel with catch-up settings (catchup="shift"), picked in the
 * in-player schedule and its details sheet, plays the archive URL the channel's settings build.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchupTest {

    private PlayerSupport support;
    private long earlier;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        Configuration config = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(support.context.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(support.context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
        PlayerSupport.reset(EpgCache.class, "instance", null);
        PlayerSupport.reset(TvgImportManager.class, "instance", null);
        TvgImportManager.getInstance(support.context);
        long now = System.currentTimeMillis();
        earlier = now - 3 * 3_600_000L;
        serve("/guide.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"one.tv\"><display-name>One</display-name></channel>"
                + programme(earlier, now - 3_600_000L, "Earlier")
                + programme(now - 3_600_000L, now + 3_600_000L, "Evening News") + "</tv>");
        support.server.removeContext("/list.m3u");
        serve("/list.m3u", "#EXTM3U url-tvg=\"" + support.http("/guide.xml") + "\"\n"
                + "#EXTINF:-1 tvg-id=\"one.tv\" catchup=\"shift\" catchup-days=\"3\" group-title=\"News\",One\n"
                + support.http("/one.ts") + "\n");
    }

    private void serve(String path, String body) {
        support.server.createContext(path, ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String programme(long start, long stop, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(stop))
                + "\" channel=\"one.tv\"><title>" + title + "</title></programme>";
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void pastProgrammePicked_inPlayerSchedule_playsArchiveUrl() throws Exception {
        support.openCategory();
        PlayerSupport.idle(30);
        VideoActivity video = support.play(0).get();

        // The channel's guide button in the in-player list opens its schedule.
        MediaControllerChannelsFragment panel = video.mediaController.getChannelsFragment();
        View guide = panel.getChannelsFragment().getRecyclerView().getChildAt(0).findViewById(R.id.more_button);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        PlayerSupport.idle(30);
        PlayerScheduleFragment schedule = (PlayerScheduleFragment) panel.getChildFragmentManager()
                .findFragmentById(R.id.tvg_container);
        // The list opens at the programme on now; the past one lies above it.
        RecyclerView programs = schedule.requireView().findViewById(R.id.programs);
        androidx.recyclerview.widget.LinearLayoutManager layout =
                (androidx.recyclerview.widget.LinearLayoutManager) programs.getLayoutManager();
        layout.scrollToPositionWithOffset(layout.findFirstVisibleItemPosition() - 1, 0);
        PlayerSupport.idle(2);
        View row = findText(programs, "Earlier");
        assertNotNull(PlayerSupport.texts(schedule.requireView()).toString(), row);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        PlayerSupport.idle(10);

        // The details sheet offers the archive; its play button plays it.
        DialogFragment details = (DialogFragment) schedule.getChildFragmentManager().findFragmentByTag("dialog");
        View play = details.requireDialog().findViewById(R.id.schedule_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        PlayerSupport.idle(20);

        String url = PlayerSupport.service().getCurrentCommand().getUri().toString();
        assertTrue(url, url.startsWith(support.http("/one.ts") + "?utc=" + earlier / 1000 + "&lutc="));
        java.lang.reflect.Method engine = ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController.class
                .getDeclaredMethod("getPlayer");
        engine.setAccessible(true);
        assertEquals(url, ((org.videolan.libvlc.MediaPlayer) engine.invoke(PlayerSupport.service().requirePlayer()))
                .getMedia().getUri().toString());
    }
}
