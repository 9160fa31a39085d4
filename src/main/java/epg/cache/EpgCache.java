/*
 * Answers program guide lookups for playlist channels by querying a content provider through
 * TvgUris, and keeps the list of enabled guide sources. getInstance creates the single instance,
 * which loads the source ids and later builds a ChannelIdIndex on first use. getNowNext, getLogos
 * and getPrograms resolve channels through getChannelId and shift stored times by getOffsetMillis,
 * which adds each channel's own shift to a global hour shift read from shared preferences.
 * setSources, setSourceIds and removeSource rewrite the sources table and drop the index so the
 * next lookup rebuilds it, while preference changes and invalidate notify UpdateNotifier
 * listeners.
 */
package epg.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import app.epg.Channel;
import app.epg.index.ChannelIdIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.tvg.provider.contract.TvgUris;

public class EpgCache {

    private static final String TAG = "q";
    /**
     * Keeps the cached hour shift in step with the global_epg_time_shift preference and notifies
     * listeners only when the value actually differs, so unrelated preference writes cause no
     * refresh. It is held in a field because SharedPreferences keeps registered listeners only
     * weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> {
        if ("global_epg_time_shift".equals(key)) {
            int timeShift = prefs.getInt("global_epg_time_shift", 0);
            if (timeShift != this.timeShiftHours) {
                timeShiftHours = timeShift;
                UpdateNotifier.notifyListeners();
            }
        }
    };
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile EpgCache instance;
    private final Context appContext;
    private final ContentResolver resolver;

    /**
     * Source row ids in the order they were read or set; buildIdCache walks them from last to
     * first.
     */
    private long[] sourceIds;
    /**
     * Built on first use by getChannelId and reset to null whenever sources change or invalidate
     * runs; volatile so the unsynchronized read in getChannelId sees the latest assignment.
     */
    private volatile ChannelIdIndex idCache = null;
    /**
     * Global shift in whole hours, added to every channel's own shift in getOffsetMillis.
     */
    private int timeShiftHours;

    private EpgCache(Context context) {
        appContext = context.getApplicationContext();
        resolver = context.getContentResolver();
        // Loads source ids ordered by row id; a null cursor leaves an empty array, so later loops
        // over the sources do nothing.
        Cursor c = resolver.query(TvgUris.sources(), new String[]{"source_id"}, null, null, "_id");
        if (c == null) {
            sourceIds = new long[0];
        } else {
            try {
                int idx = c.getColumnIndex("source_id");
                // Sized from the row count, so the loop fills each slot once.
                sourceIds = new long[c.getCount()];
                for (int i = 0; c.moveToNext(); i++)
                    sourceIds[i] = c.getLong(idx);
            } finally {
                c.close();
            }
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        timeShiftHours = sharedPreferences.getInt("global_epg_time_shift", 0);
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Builds a NowNext for each channel. Each current program first creates an entry with no next.
     * Each upcoming program is then combined with the now entry the channel already has, or stands
     * alone with a null now when no current program was found.
     */
    private void mergeRanges(Map map,
                             List<ChannelProgram> nows,
                             List<ChannelProgram> nexts) {
        for (ChannelProgram cp : nows) {
            map.put(cp.channel, new NowNext(cp.program, null));
        }
        for (ChannelProgram cp : nexts) {
            NowNext cn = (NowNext) map.get(cp.channel);
            if (cn != null) {
                map.put(cp.channel, new NowNext(cn.now, cp.program));
            } else {
                map.put(cp.channel, new NowNext(null, cp.program));
            }
        }
    }

    private static class ChannelProgram {
        Channel channel;
        Program program;

        ChannelProgram(Channel channel, Program program) {
            this.channel = channel;
            this.program = program;
        }
    }

    /**
     * Buckets channels by their stored channel row id from the index. Several playlist channels
     * can resolve to the same id and then share one list, which lets one query row fan out to all
     * of them.
     */
    private Map groupByChannelId(Collection<Channel> allChannels) {
        HashMap cache = new HashMap<Long, List<Channel>>(allChannels.size());
        for (Channel channel : allChannels) {
            Long id = getChannelId(channel);
            // Channels the index cannot resolve are left out, so they never appear in query
            // parameters or in the results.
            if (id == null) {
                continue;
            }
            List<Channel> lst = (List<Channel>) cache.get(id);
            if (lst == null) {
                lst = new ArrayList<>(1);
                cache.put(id, lst);
            }
            lst.add(channel);
        }
        return cache;
    }

    /**
     * Fills a ChannelIdIndex from two queries per source: identifier strings to row ids, and
     * display names to row ids. Both are limited to channel rows of that source whose
     * last_modified is non-zero.
     */
    private static ChannelIdIndex buildIdCache(ContentResolver r, long[] sIds) {
        ChannelIdIndex.Builder cache = ChannelIdIndex.builder();
        // Sources are visited from the last id to the first; how identifiers or names that repeat
        // across sources are resolved is left to the builder.
        for (int j = sIds.length - 1; j >= 0; j--) {
            // Query channel ids
            Cursor c = r.query(TvgUris.channelIdentifiers(),
                    new String[]{"string_id", "_id"},
                    "last_modified!=0 AND source_id=?",
                    new String[]{String.valueOf(sIds[j])},
                    null);
            if (c != null) {
                int idIdx = c.getColumnIndex("string_id");
                int idRid = c.getColumnIndex("_id");
                while (c.moveToNext()) {
                    cache.putIdentifier(c.getString(idIdx), c.getLong(idRid));
                }
                c.close();
            }
            // The subquery repeats the identifier filter, so names are taken only for channels
            // that passed the first query's conditions.
            Cursor c2 = r.query(
                    TvgUris.channelNames(),
                    new String[]{"name", "channel_id"},
                    "channel_id IN (SELECT _id FROM channel_identifiers WHERE last_modified!=0 AND source_id=?)",
                    new String[]{String.valueOf(sIds[j])},
                    null
            );
            if (c2 != null) {
                int idName = c2.getColumnIndex("name");
                int idChannelId = c2.getColumnIndex("channel_id");
                while (c2.moveToNext()) {
                    cache.putName(c2.getString(idName), c2.getLong(idChannelId));
                }
                c2.close();
            }
        }
        return cache.build();
    }

    /**
     * Buckets channels by their total offset in milliseconds, so each bucket can be queried with a
     * single shifted time.
     */
    private Map groupByOffset(Collection<Channel> channels) {
        Map<Long, List<Channel>> map = new HashMap<>();
        for (Channel channel : channels) {
            long offset = getOffsetMillis(channel);
            List<Channel> list = map.get(offset);
            if (list == null) {
                list = new ArrayList<>();
                map.put(offset, list);
            }
            list.add(channel);
        }
        return map;
    }

    /**
     * Turns cursor rows into channel and program pairs; rows whose channel_id has no entry in the
     * map are skipped.
     */
    private List readPrograms(long offsetMillis, Map channels, Cursor c) {
        int cChannelId = c.getColumnIndex("channel_id");
        int cStartTime = c.getColumnIndex("start_time");
        int cEndTime = c.getColumnIndex("end_time");
        int cTitle = c.getColumnIndex("title");
        int cId = c.getColumnIndex("_id");
        List<ChannelProgram> programs = new ArrayList<>();
        while (c.moveToNext()) {
            long chId = c.getLong(cChannelId);
            Collection<Channel> l = (Collection<Channel>) channels.get(chId);
            if (l != null) {
                for (Channel channel : l) {
                    // Stored start and end times are moved forward by the group's offset to get
                    // display times; one Program object is made for each channel sharing the id.
                    Program p = new Program(offsetMillis + c.getLong(cStartTime), offsetMillis + c.getLong(cEndTime), c.getString(cTitle), c.getLong(cId));
                    programs.add(new ChannelProgram(channel, p));
                }
            }
        }
        return programs;
    }

    /**
     * Lazily creates the process-wide instance with double-checked locking. The context passed on
     * the first call is reduced to its application context, and contexts passed on later calls are
     * ignored.
     */
    public static EpgCache getInstance(Context context) {
        if (instance == null) {
            synchronized (EpgCache.class) {
                if (instance == null) {
                    instance = new EpgCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the programs of one channel that have not ended by startTimeMillis, ordered by start
     * time, or null when the provider gives no cursor. startTimeMillis is already on the stored
     * timeline, without the channel offset.
     */
    private Cursor queryPrograms(app.playlist.Channel channel, long startTimeMillis, boolean placeholder) {
        Uri uri = TvgUris.currentPrograms();
        String[] projection = new String[]{"channel_id", "start_time", "end_time", "title", "_id"};
        String selection = "end_time > ? AND channel_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(startTimeMillis), String.valueOf(getChannelId(channel))};
        String sortOrder = "start_time";
        Cursor c = resolver.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
        if (c == null) {
            return null;
        }
        // When requested, the cursor is wrapped by ProgramCursors with a placeholder program that
        // starts at the query time.
        if (placeholder) {
            Program ph = Program.createPlaceholder(appContext);
            ph.setStart(startTimeMillis);
            c = ProgramCursors.withPlaceholders(c, channel, ph);
        }
        return c;
    }

    /**
     * Looks up the row id for a source URL and creates a row when none exists, so each call yields
     * an id.
     */
    private static long getSourceId(ContentResolver r, String url) {
        Uri sourcesUrl = TvgUris.sourceUrls();
        try (Cursor c = r.query(sourcesUrl, new String[]{"_id"}, "url=?", new String[]{String.valueOf(url)}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(c.getColumnIndex("_id"));
            }
        }

        // New source rows start with last_modified set to 0; the new id is parsed from the
        // returned row Uri.
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("last_modified", 0L);
        Uri uri = r.insert(sourcesUrl, values);
        return ContentUris.parseId(uri);
    }

    /**
     * Drops one source from the enabled list by URL. If its id is not in sourceIds the method
     * returns with no change, although getSourceId may already have created a row for an unknown
     * URL.
     */
    public void removeSource(String url) {
        long sourceId = getSourceId(resolver, url);
        int idx = 0;
        for (; idx < sourceIds.length; idx++) {
            if (sourceIds[idx] == sourceId) {
                break;
            }
        }
        if (idx == sourceIds.length)
            return;

        // Copies the elements on either side of the found index. For sourceIds [5, 7, 9] and idx
        // 1, the new array of length 2 takes 5 and then 9 from position 2. When idx is the last
        // index, the second copy is skipped because nothing follows it.
        long[] ids = new long[sourceIds.length - 1];
        System.arraycopy(sourceIds, 0, ids, 0, idx);
        if (idx < ids.length) {
            System.arraycopy(sourceIds, idx + 1, ids, idx, ids.length - idx);
        }

        setSourceIds(ids);
    }

    /**
     * @param time time in millis, must be > 0.
     */
    @NonNull
    public Map getNowNext(@NonNull Collection<Channel> allChannels, long time) {
        // Builds the current and next program at the given display time for each channel the index
        // can resolve; channels with no match are absent from the returned map.
        if (time <= 0)
            throw new IllegalArgumentException("Invalid time");

        HashMap result = new HashMap<Channel, NowNext>();
        // Channels are grouped by offset first because each group needs its own shifted query
        // time.
        Map<Long, List<Channel>> channelGroups = groupByOffset(allChannels);
        for (Map.Entry<Long, List<Channel>> entry : channelGroups.entrySet()) {
            Collection<Channel> channels = entry.getValue();
            long offset = entry.getKey();
            Map channelsByChannelId = groupByChannelId(channels);
            if (channelsByChannelId.isEmpty())
                continue;

            String[] limits = new String[990];
            // Converts display time to the stored timeline. With an offset of one hour, 10:00 is
            // looked up as 09:00, and readPrograms shifts the results back.
            String timeStr = String.valueOf(time - offset);
            List<Long> channelIds = new ArrayList<>(channelsByChannelId.keySet());

            // Pages the ids so each query has at most 990 arguments, the first being the time.
            // With 2000 ids the pages hold 989, 989 and 22 ids. start advances inside the inner
            // loop.
            for (int start = 0; start < channelIds.size(); ) {
                // The first parameter is the time, the rest are channel ids
                int end = Math.min(channelIds.size() - start + 1, limits.length);
                String[] queryParams = new String[end];
                queryParams[0] = timeStr;
                for (int i = 1; i < queryParams.length; i++) {
                    queryParams[i] = channelIds.get(start++).toString();
                }

                // Query failures are swallowed, leaving this page's list empty.
                List<ChannelProgram> nows = Collections.emptyList();
                // Programs running at the given time
                Cursor cursor = null;
                try {
                    cursor = resolver.query(
                            TvgUris.currentPrograms(),
                            new String[]{"channel_id", "start_time", "end_time", "title", "_id", "logo"},
                            "? BETWEEN start_time AND end_time AND channel_id IN (" + IptvUtils.placeholders(queryParams.length - 1) + ")",
                            queryParams,
                            null
                    );
                    if (cursor != null && cursor.getCount() != 0) {
                        nows = readPrograms(offset, channelsByChannelId, cursor);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                List<ChannelProgram> nexts = Collections.emptyList();
                // Programs starting after the given time
                try {
                    cursor = resolver.query(
                            TvgUris.upcomingPrograms(),
                            new String[]{"_id", "channel_id", "start_time", "end_time", "title", "logo"},
                            "start_time > ? AND channel_id IN (" + IptvUtils.placeholders(queryParams.length - 1) + ")",
                            queryParams,
                            "start_time"
                    );
                    if (cursor != null && cursor.getCount() != 0) {
                        nexts = readPrograms(offset, channelsByChannelId, cursor);
                    }
                    // Merging sits inside the second try, so a page adds to the result only when
                    // the upcoming-programs query completes without throwing.
                    mergeRanges(result, nows, nexts);
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps each resolvable channel to the logo column of its channel identifier row. Ids are paged
     * 990 at a time, so 2000 ids give pages of 990, 990 and 20, and a page that fails is skipped
     * silently.
     */
    @NonNull
    public Map getLogos(@NonNull Collection<Channel> allChannels) {
        HashMap result = new HashMap<Channel, String>();
        Map<Long, List<Channel>> channelGroups = groupByOffset(allChannels);
        for (Map.Entry<Long, List<Channel>> entry : channelGroups.entrySet()) {
            Map channelsByChannelId = groupByChannelId(entry.getValue());
            if (channelsByChannelId.isEmpty())
                continue;

            String[] limits = new String[990];
            List<Long> channelIds = new ArrayList<>(channelsByChannelId.keySet());
            for (int start = 0; start < channelIds.size(); ) {
                // Paging: at most 990 channel ids per query
                int end = Math.min(channelIds.size() - start, limits.length);
                String[] queryParams = new String[end];
                for (int i = 0; i < queryParams.length; i++) {
                    queryParams[i] = channelIds.get(start++).toString();
                }
                try {
                    try (Cursor c = resolver.query(TvgUris.channelIdentifiers(), new String[]{"_id", "logo"}, "_id IN (" + IptvUtils.placeholders(queryParams.length) + ")", queryParams, null)) {
                        if (c != null && c.getCount() != 0) {
                            int idIdx = c.getColumnIndex("_id");
                            int logoIdx = c.getColumnIndex("logo");
                            while (c.moveToNext()) {
                                Long chId = c.getLong(idIdx);
                                // Several channels may share a row id, and all of them receive the
                                // same logo.
                                Collection<Channel> channels = (Collection<Channel>) channelsByChannelId.get(chId);
                                if (channels != null) {
                                    for (Channel channel : channels) {
                                        result.put(channel, c.getString(logoIdx));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Lists the programs of one channel that are still running or start after the display time,
     * with times shifted to display time. A null or empty cursor leaves the empty list, and any
     * exception also returns an empty list.
     */
    public List getPrograms(app.playlist.Channel channel, long time, boolean placeholder) {
        List<Program> result = Collections.emptyList();
        long offsetMillis = getOffsetMillis(channel);
        try {
            // The query time has the offset removed, matching how start and end are shifted back
            // below.
            try (Cursor c = queryPrograms(channel, time - offsetMillis, placeholder)) {
                if (c != null && c.getCount() != 0) {
                    int cStartTime = c.getColumnIndex("start_time");
                    int cEndTime = c.getColumnIndex("end_time");
                    int cTitle = c.getColumnIndex("title");
                    int cId = c.getColumnIndex("_id");
                    result = new ArrayList<>(c.getCount());
                    while (c.moveToNext()) {
                        Program p = new Program(c.getLong(cStartTime) + getOffsetMillis(channel), c.getLong(cEndTime) + getOffsetMillis(channel), c.getString(cTitle), c.getLong(cId));
                        result.add(p);
                    }
                }
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }
        return result;
    }

    /**
     * Resolves a channel to its stored channel row id, or null when the index has no match. The
     * index is built under the instance lock, once until the next reset, from the source ids
     * current at build time.
     */
    public Long getChannelId(Channel channel) {
        ChannelIdIndex cache = idCache;
        if (cache == null) {
            synchronized (this) {
                cache = idCache;
                if (cache == null) {
                    cache = buildIdCache(resolver, sourceIds);
                    idCache = cache;
                }
            }
        }

        return cache.getId(channel);
    }

    /**
     * Total shift in milliseconds. For a channel shift of 2 and a global shift of -1 hours, the
     * result is 1 * 3600000 = 3600000.
     */
    public long getOffsetMillis(Channel channel) {
        return (channel.getTvgShift() + timeShiftHours) * 60L * 60L * 1000L;
    }

    /**
     * Forces the index to be rebuilt on the next lookup and asks listeners to reload.
     */
    public void invalidate() {
        idCache = null;
        UpdateNotifier.notifyListeners();
    }

    /**
     * Replaces the stored source list by deleting all rows of the sources table and bulk inserting
     * the new ids in order. Nothing happens when the array equals the current one.
     */
    public void setSourceIds(long[] newIds) {
        if (!Arrays.equals(newIds, sourceIds)) {
            ContentResolver r = resolver;
            try {
                ContentValues[] valArray = new ContentValues[newIds.length];
                for (int i = 0; i < newIds.length; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("source_id", newIds[i]);
                    valArray[i] = cv;
                }
                Uri uri = TvgUris.sources();
                r.delete(uri, null, null);
                r.bulkInsert(uri, valArray);
            } catch (Exception e) {
                Log.e(TAG, "Error writing sources", e);
            }
            // The in-memory list and the index reset are updated even when the provider write
            // threw, so lookups follow the new ids.
            sourceIds = newIds;
            idCache = null;
        }
    }

    /**
     * Resolves each URL to a source row id, creating rows for new URLs, and keeps the ids in the
     * given order.
     */
    public void setSources(String[] sources) {
        long[] ids = new long[sources.length];
        ContentResolver r = resolver;
        for (int idx = 0; idx < sources.length; idx++) {
            ids[idx] = getSourceId(r, sources[idx]);
        }
        setSourceIds(ids);
    }

    /**
     * Current and next program for one channel; either may be null when only one of them was
     * found.
     */
    public static class NowNext {
        public Program now;
        public Program next;

        public NowNext(Program now, Program next) {
            this.now = now;
            this.next = next;
        }
    }

}
