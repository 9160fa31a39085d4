package ru.bellevio.android.iptv.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OnlineTV.iptv.R;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.playlist.m3u.M3uChannel;
import app.epg.index.IndexFormat;
import epg.cache.EpgCache;
import epg.cache.Program;
import epg.lib.guide.cache.TvgUpdate;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.provider.IptvProvider;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.EpgSources;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.pro.ScheduleActivity;
import ru.bellevio.android.tvg.provider.contract.TvgContract;

/**
 * EPG sources served from 127.0.0.1 are imported by the worker into the guide provider and
 * found through EpgCache; programmes page by day.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgImportTest {

    /**
     * One hour in milliseconds; every expected time is T0 plus multiples of it.
     */
    private static final long H = 3_600_000L;
    /** 2030-01-01 10:00 UTC */
    private static final long T0 = 1_893_492_000_000L;

    /**
     * XML prologue shared by every served guide; each document adds its channels and closes with
     * </tv>.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n<tv>";
    /**
     * News runs 10:00 to 11:00 UTC. Film is written as 13:00 +0200, which is 11:00 UTC, so it
     * starts exactly when News ends and is the next programme at T0 + H. Tomorrow falls on the
     * following day.
     */
    private static final String ONE = "<channel id=\"one.tv\"><display-name>One TV</display-name><icon src=\"http://127.0.0.1/one.png\"/></channel>"
            + "<programme start=\"20300101100000 +0000\" stop=\"20300101110000 +0000\" channel=\"one.tv\"><title>News</title>"
            + "<category>Info</category><category>Daily</category></programme>"
            + "<programme start=\"20300101130000 +0200\" stop=\"20300101140000 +0200\" channel=\"one.tv\"><title>Film</title></programme>"
            + "<programme start=\"20300102100000 +0000\" stop=\"20300102110000 +0000\" channel=\"one.tv\"><title>Tomorrow</title></programme>";
    /**
     * Channel two has two display names, and Morning's times carry no offset. Show runs 10:30 to
     * 12:00 UTC; this is the programme assertGuide finds by name.
     */
    private static final String TWO = "<channel id=\"two\"><display-name>Channel Two</display-name><display-name>Two HD</display-name></channel>"
            + "<programme start=\"20300101100000\" stop=\"20300101103000\" channel=\"two\"><title>Morning</title></programme>"
            + "<programme start=\"20300101103000 +0000\" stop=\"20300101120000 +0000\" channel=\"two\"><title>Show</title></programme>";

    /**
     * Maps a request path to a response body. It is filled in setUp before the server thread
     * starts, and only read after that.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private ServerSocket server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Each of these classes keeps a static field named instance; clearing it makes the next
        // getInstance build a new object for this test's application.
        resetSingleton(EpgCache.class);
        resetSingleton(TvgImportManager.class);
        resetSingleton(PlaylistRepository.class);
        resetSingleton(AppPreferences.class);
        Robolectric.setupContentProvider(IptvProvider.class);

        files.put("/guide.xml", (HEAD + ONE + TWO + "</tv>").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            // The gzip entry holds exactly the same bytes as /guide.xml, so the same lookups must
            // succeed after it is imported.
            out.write(files.get("/guide.xml"));
        }
        files.put("/guide.xml.gz", gz.toByteArray());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The zip splits ONE and TWO into two XMLTV entries. Channel three appears only as a
            // channel in two.xml; its single programme comes from the three.ndx and three.pdt
            // entries.
            out.putNextEntry(new ZipEntry("one.xml"));
            out.write((HEAD + ONE + "</tv>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("two.xml"));
            out.write((HEAD + TWO + "<channel id=\"three\"><display-name>Three</display-name></channel></tv>").getBytes(StandardCharsets.UTF_8));
            // Programme files of channel "three" (app.epg.index format).
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream pdt = new DataOutputStream(data);
            pdt.writeByte(1);
            pdt.writeUTF("Indexed");
            pdt.write(new byte[4]);
            ByteArrayOutputStream index = new ByteArrayOutputStream();
            DataOutputStream ndx = new DataOutputStream(index);
            ndx.writeInt(IndexFormat.VERSION);
            ndx.writeLong(7);
            // The index stores the programme as running from T0 to T0 + H, without the global
            // shift.
            ndx.writeLong(T0);
            ndx.writeLong(T0 + H);
            ndx.writeInt(0);
            ndx.writeInt(data.size());
            out.putNextEntry(new ZipEntry("three.ndx"));
            out.write(index.toByteArray());
            out.putNextEntry(new ZipEntry("three.pdt"));
            out.write(data.toByteArray());
        }
        files.put("/guide.zip", zip.toByteArray());
        // The guide is cut off inside a closing tag, so parsing fails and the import work ends in
        // FAILED.
        files.put("/bad.xml", (HEAD + "<channel id=\"x\"><display-name>X</display-name></chan").getBytes(StandardCharsets.UTF_8));
        // Port 0 asks for any free port, bound to loopback with a backlog of 10; url() reads the
        // chosen port back.
        server = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        Thread serverThread = new Thread(this::serve);
        // A daemon thread cannot keep the JVM alive while it is blocked in accept.
        serverThread.setDaemon(true);
        serverThread.start();

        // A current playlist, and a global shift of +1 h.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("channels_url", "http://127.0.0.1/list.m3u").putInt("global_epg_time_shift", 1).commit();
        ContentValues playlist = new ContentValues();
        playlist.put("playlist_url", "http://127.0.0.1/list.m3u");
        playlist.put("name", "list");
        playlist.put("update_time", 1L);
        context.getContentResolver().insert(ProviderContract.getUris().playlistsUri(), playlist);
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes the blocked accept throw, and the serve loop then stops on its
        // isClosed check.
        server.close();
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // Requires a static field named exactly instance; otherwise getDeclaredField throws and
        // setUp fails.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Handles one request per connection. It reads the request head byte by byte up to the blank
     * line, answers with the mapped body or a 404 with an empty body, and sends Content-Length and
     * Connection: close. Every exception is swallowed, including the one accept throws after
     * close, so only isClosed ends the loop.
     */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int b = in.read();
                    if (b < 0) break;
                    head.append((char) b);
                }
                // The request line "GET /guide.xml HTTP/1.1" splits to give "/guide.xml"; a query
                // string would stay part of the key.
                String path = head.toString().split(" ")[1];
                byte[] body = files.get(path);
                OutputStream out = socket.getOutputStream();
                String status = body == null ? "404 Not Found" : "200 OK";
                body = body == null ? new byte[0] : body;
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (Exception ignored) {
            }
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    /**
     * Runs pending main-looper tasks again and again for about millis milliseconds. The 10 ms
     * sleeps give the worker and server threads time to post their results.
     */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Adds the source as the sources screen does and waits until its imports have finished. */
    private WorkInfo.State addSource(String url) throws Exception {
        EpgSources.saveSource(context, url, null, true);
        for (int i = 0; i < 1000; i++) {
            settle(20);
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag("importTvg|url:" + url).get();
            // An empty list counts as unfinished, because the work may not have been enqueued yet.
            boolean finished = !infos.isEmpty();
            for (WorkInfo info : infos) {
                finished &= info.getState().isFinished();
            }
            if (finished) {
                settle(300);
                return infos.get(infos.size() - 1).getState();
            }
        }
        throw new AssertionError("import of " + url + " did not finish");
    }

    private void setEnabled(String url, boolean enabled) throws Exception {
        // Changes the enabled column directly through the provider for every source row with this
        // URL, then waits 500 ms.
        ContentValues values = new ContentValues();
        values.put("enabled", enabled);
        context.getContentResolver().update(ProviderContract.getUris().tvgSourcesUri(), values, "url=?", new String[]{url});
        settle(500);
    }

    private static M3uChannel channel(String name, String tvgId, int tvgShift) {
        // Only the name, tvg-id and tvg shift vary; every other constructor argument is fixed.
        return new M3uChannel(1, name, null, null, tvgId, null, tvgShift, "udp://1", false, null, null);
    }

    private static String title(Program p) {
        return p == null ? null : p.getTitle();
    }

    /** Now/next of the channel by tvg-id (own shift -1, global +1), programmes of the one by name (+1, +1). */
    private void assertGuide(EpgCache cache) {
        // The channel's own shift of -1 cancels the global +1. At T0 + 15 min News is therefore on
        // now, and Film follows at T0 + H.
        M3uChannel byId = channel("Unknown name", "one.tv", -1);
        // The lowercase name has to match the display name "Channel Two". Show's stored 10:30 to
        // 12:00 UTC moves by +1 +1 to T0 + 2.5H through T0 + 4H.
        M3uChannel byName = channel("channel two", null, 1);
        Map nowNext = cache.getNowNext(Collections.singletonList(byId), T0 + H / 4);
        EpgCache.NowNext one = (EpgCache.NowNext) nowNext.get(byId);
        assertEquals("News", title(one.now));
        assertEquals("Film", title(one.next));
        assertEquals(T0 + H, one.next.getStartTime());

        // T0 + 2 h 40 min falls inside the shifted Show, and the call returns only that one
        // programme.
        List programs = cache.getPrograms(byName, T0 + 2 * H + 40 * 60_000L, false);
        assertEquals(1, programs.size());
        Program show = (Program) programs.get(0);
        assertEquals("Show", show.getTitle());
        assertEquals(T0 + 2 * H + H / 2, show.getStartTime());
        assertEquals(T0 + 4 * H, show.getEndTime());
    }

    private int count(android.net.Uri uri) {
        // Returns the row count of the whole table at uri.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Opens the schedule screen of a playlist channel as the channel list does. */
    private ActivityController<ScheduleActivity> openSchedule(String tvgId) {
        // Inserts a playlist channel with this tvg-id, starts ScheduleActivity through its static
        // start method from a plain activity, and builds the screen from the captured intent, so
        // the extras are the ones start itself sets.
        ContentValues row = new ContentValues();
        row.put("playlist_id", 1);
        row.put("name", "Channel");
        row.put("url", "udp://1");
        row.put("tvg_id", tvgId);
        long id = ContentUris.parseId(context.getContentResolver().insert(ProviderContract.getUris().channelsUri(), row));
        android.app.Activity channels = Robolectric.setupActivity(android.app.Activity.class);
        ScheduleActivity.start(channels, "Channel", 1, id);
        Intent intent = shadowOf(channels).getNextStartedActivity();
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
    }

    /** The titles of the schedule's day pages. */
    private List<List<String>> schedule(String tvgId) throws Exception {
        // Retries at most 200 times until there is at least one page and no page is empty. Each
        // page is inserted at index 0, so the result lists the pager's children in reverse order.
        // The activity is destroyed before the method returns.
        ActivityController<ScheduleActivity> controller = openSchedule(tvgId);
        List<List<String>> days = new ArrayList<>();
        for (int i = 0; i < 200 && (days.isEmpty() || days.contains(new ArrayList<>())); i++) {
            settle(20);
            days.clear();
            ViewPager pager = controller.get().findViewById(R.id.pager);
            for (int page = 0; page < pager.getChildCount(); page++) {
                RecyclerView list = (RecyclerView) pager.getChildAt(page);
                List<String> titles = new ArrayList<>();
                for (int item = 0; item < list.getChildCount(); item++) {
                    titles.add(((TextView) list.getChildAt(item).findViewById(R.id.title)).getText().toString());
                }
                days.add(0, titles);
            }
        }
        controller.pause().stop().destroy();
        return days;
    }

    @Test
    public void scheduleWithoutGuideShowsOnlyTheEmptyText() throws Exception {
        // No source has the tvg-id none. The test waits up to 200 settles for the empty text to
        // show, then requires the pager and the tabs to be gone.
        ScheduleActivity schedule = openSchedule("none").get();
        View empty = schedule.findViewById(R.id.empty_text_container);
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++)
            settle(20);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void sourcesAreImportedFoundAndRemoved() throws Exception {
        // The import manager is created and given time to settle before any source is added.
        TvgImportManager.getInstance(context);
        settle(300);
        EpgCache cache = EpgCache.getInstance(context);

        String plain = url("/guide.xml");
        assertEquals(WorkInfo.State.SUCCEEDED, addSource(plain));
        assertGuide(cache);
        // Looking up a logo by the display name One TV returns the icon's src attribute.
        assertEquals("http://127.0.0.1/one.png", cache.getLogos(Collections.singletonList(channel("One TV", null, 0))).values().iterator().next());

        // Schedule of a playlist channel with that tvg-id, by day (days turn at 03:00).
        assertEquals(Arrays.asList(Arrays.asList("News", "Film"), Arrays.asList("Tomorrow")), schedule("one.tv"));

        // A disabled source leaves the lookups.
        setEnabled(plain, false);
        // While the source is disabled, even a lookup by name finds no programme.
        assertTrue(cache.getNowNext(Collections.singletonList(channel("One TV", null, 0)), T0 + H / 4).isEmpty());
        // Baseline: the programme rows present after the plain source alone, still counted while
        // that source is disabled.
        int programsOfPlain = count(TvgContract.getProgramsUri());

        String gzip = url("/guide.xml.gz");
        assertEquals(WorkInfo.State.SUCCEEDED, addSource(gzip));
        assertGuide(cache);
        // Deleting it as the sources screen does drops its programmes.
        context.getContentResolver().delete(ProviderContract.getUris().tvgSourcesUri(), "url=?", new String[]{gzip});
        // The load is run again for the gzip URL after its source row has been deleted. The count
        // must then fall back to the baseline, with none of the gzip source's rows left.
        new TvgUpdate.TvgLoad(context).load(gzip);
        settle(50);
        assertEquals(programsOfPlain, count(TvgContract.getProgramsUri()));
        assertTrue(cache.getNowNext(Collections.singletonList(channel("One TV", null, 0)), T0 + H / 4).isEmpty());

        // assertGuide must pass again, so guides split across zip entries are found the same way
        // as a single file.
        assertEquals(WorkInfo.State.SUCCEEDED, addSource(url("/guide.zip")));
        assertGuide(cache);
        // Channel three is found only through the indexed entries: the stored end T0 + H comes
        // back as T0 + 2H after the global +1 h shift.
        List indexed = cache.getPrograms(channel("Three", null, 0), T0, false);
        assertEquals("Indexed", ((Program) indexed.get(0)).getTitle());
        assertEquals(T0 + H + H, ((Program) indexed.get(0)).getEndTime());

        String bad = url("/bad.xml");
        assertEquals(WorkInfo.State.FAILED, addSource(bad));
        LiveData<ImportStatus> status = TvgImportManager.getInstance(context).getImportStatus();
        // A no-op observer makes the LiveData active so that it computes and holds a value.
        status.observeForever(s -> { });
        settle(200);
        // The failed source has its own FAILED state, and the earlier plain source still has an
        // entry.
        assertEquals(WorkInfo.State.FAILED, status.getValue().getByUrl(bad).getState());
        assertNotNull(status.getValue().getByUrl(plain));
    }
}
