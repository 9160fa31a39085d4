package ru.bellevio.android.iptv.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.b_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import OnlineTV.iptv.R;
import epg.cache.EpgCache;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.pro.Screens;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.player.tvg.PlayerScheduleFragment;

/**
 * A past programme of a channel with catch-up settings (catchup="shift"), picked in the
 * in-player schedule and its details sheet, plays the archive URL the channel's settings build;
 * cast, an append catch-up keeps its template when the app picks it up from the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchupTest {

    private PlayerSupport support;
    private long earlier;

    @Before
    public void setUp() throws IOException {
        support = new PlayerSupport();
        PlayerSupport.reset(EpgCache.class, "instance", null);
        PlayerSupport.reset(TvgImportManager.class, "instance", null);
        TvgImportManager.getInstance(support.context);
        long now = System.currentTimeMillis();
        earlier = now - 3 * 3_600_000L;
        serve("/guide.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"one.tv\"><display-name>One</display-name></channel>"
                + PlayerSupport.programme(earlier, now - 3_600_000L, "Earlier")
                + PlayerSupport.programme(now - 3_600_000L, now + 3_600_000L, "Evening News")
                + PlayerSupport.programme(now + 3_600_000L, now + 2 * 3_600_000L, "Later") + "</tv>");
        servePlaylist("catchup=\"shift\"");
    }

    private void servePlaylist(String catchup) {
        support.server.removeContext("/list.m3u");
        serve("/list.m3u", "#EXTM3U url-tvg=\"" + support.http("/guide.xml") + "\"\n"
                + "#EXTINF:-1 tvg-id=\"one.tv\" " + catchup + " catchup-days=\"3\" group-title=\"News\",One\n"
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

    /** Plays the channel and opens its schedule with the guide button of its row in the in-player list. */
    private PlayerScheduleFragment openSchedule() throws InterruptedException {
        support.openCategory();
        PlayerSupport.idle(30);
        VideoActivity video = support.play(0).get();
        MediaControllerChannelsFragment panel = video.mediaController.getChannelsFragment();
        View guide = panel.getChannelsFragment().getRecyclerView().getChildAt(0).findViewById(R.id.more_button);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        PlayerSupport.idle(30);
        return (PlayerScheduleFragment) panel.getChildFragmentManager().findFragmentById(R.id.tvg_container);
    }

    /** Taps the programme's row in the schedule and returns the details sheet it opens. */
    private static DialogFragment tap(PlayerScheduleFragment schedule, RecyclerView programs, String title)
            throws InterruptedException {
        View row = findText(programs, title);
        assertNotNull(Screens.texts(programs).toString(), row);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        PlayerSupport.idle(10);
        return (DialogFragment) schedule.getChildFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void scheduleOpensAtNowAndComingProgrammeHasNoPlay() throws Exception {
        PlayerScheduleFragment schedule = openSchedule();
        assertTrue(schedule.isVisible());
        RecyclerView programs = schedule.requireView().findViewById(R.id.programs);
        java.util.List<String> texts = Screens.texts(programs);
        // The list opens at the programme on now (near the day's end as far up as the day's last rows
        // let it go), its progress shown, the next one below it.
        int now = texts.indexOf("Evening News");
        assertTrue(texts.toString(), now == 1 || now > 1 && !programs.canScrollVertically(1));
        assertEquals(texts.toString(), "Later", texts.get(now + 2));
        assertEquals(View.VISIBLE, ((View) findText(programs, "Evening News").getParent().getParent())
                .findViewById(R.id.progress).getVisibility());

        View sheet = tap(schedule, programs, "Later").requireDialog().findViewById(R.id.schedule_play).getRootView();
        assertNotNull(findText(sheet, "Later"));
        assertEquals(View.GONE, sheet.findViewById(R.id.schedule_play).getVisibility());
    }

    /** Plays the past programme with the play button of its details sheet in the schedule. */
    private static void playEarlier(PlayerScheduleFragment schedule) throws InterruptedException {
        // The list opens at the programme on now; the past one lies above it.
        RecyclerView programs = schedule.requireView().findViewById(R.id.programs);
        androidx.recyclerview.widget.LinearLayoutManager layout =
                (androidx.recyclerview.widget.LinearLayoutManager) programs.getLayoutManager();
        layout.scrollToPositionWithOffset(layout.findFirstVisibleItemPosition() - 1, 0);
        PlayerSupport.idle(2);
        // The details sheet offers the archive; its play button plays it.
        DialogFragment details = tap(schedule, programs, "Earlier");
        View play = details.requireDialog().findViewById(R.id.schedule_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        PlayerSupport.idle(20);
    }

    @Test
    public void pastProgrammePickedInSchedulePlaysArchiveUrl() throws Exception {
        playEarlier(openSchedule());
        String url = PlayerSupport.service().getCurrentCommand().getUri().toString();
        assertTrue(url, url.startsWith(support.http("/one.ts") + "?utc=" + earlier / 1000 + "&lutc="));
        java.lang.reflect.Method engine = ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController.class
                .getDeclaredMethod("getPlayer");
        engine.setAccessible(true);
        assertEquals(url, ((org.videolan.libvlc.MediaPlayer) engine.invoke(PlayerSupport.service().requirePlayer()))
                .getMedia().getUri().toString());
    }

    @Test
    public void castCatchupPickedUpFromSessionKeepsItsTemplate() throws Exception {
        servePlaylist("catchup=\"append\" catchup-source=\"utc=${start}&end=${end}\"");
        playEarlier(openSchedule());
        com.google.android.gms.cast.framework.i sessions = b_2.e(support.context).c();
        sessions.startSession(new CastDevice("tv-1", "Living room"));
        PlayerSupport.idle(20);
        // The app's state goes (its process ended) while the device plays on; the app opens again,
        // the session resumes and the service takes the device's item over.
        support.video.pause().stop().destroy();
        PlayerSupport.reset(App.class, "instance", null);
        support.openCategory();
        sessions.resumeSession();
        PlayerSupport.idle(20);

        String url = PlayerSupport.service().getCurrentCommand().getChannelOptions().getPlaybackUrl(true);
        sessions.endCurrentSession(true);
        PlayerSupport.awaitState(4);
        assertTrue(url, url.startsWith(support.http("/one.ts") + "?utc=" + earlier / 1000 + "&end="));
    }
}
