/*
 * Collects what the loaders of one source import produce and hands it to a TvgDatabaseHelper. A
 * channel identifier resolves first to a record from this import, then to one from a one-time
 * query of the source's stored channels, and only then to a newly inserted channel. Programs queue
 * in two parallel lists and reach the database in batches. finish must run last: it writes the
 * remaining programs before the names and updated channels, then stops the helper.
 */
package epg.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import app.epg.ProgramItem;
import epg.cache.model.ChannelRecord;
import epg.cache.model.ChannelSource;
import ru.bellevio.android.tvg.provider.contract.TvgContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State shared by the loaders of one source import: the channel records by identifier, the
 * channel names, the records to update, the programs waiting for the database, and the first
 * error a loader met.
 */
public class LoaderContext {

    /**
     * addProgram flushes at 500 queued programs, so 1,200 programs go out as two batches of 500
     * while they arrive, and the last 200 wait for flushPrograms or finish.
     */
    private static final int BATCH_SIZE = 500;

    private final ContentResolver resolver;
    private final boolean forceReload;
    private final Options options;
    private final TvgDatabaseHelper database;
    private final List<BaseLoader> loaders = new ArrayList<>();
    /**
     * Null until the first getChannel; afterwards it also holds the channels inserted during this
     * import.
     */
    private Map<String, ChannelRecord> stored;
    private final Map<String, ChannelRecord> records = new HashMap<>();
    /**
     * Insertion-ordered; a name added twice keeps its first position but points to the last record
     * given.
     */
    private final Map<String, ChannelRecord> names = new LinkedHashMap<>();
    /**
     * A record saved several times is written once; ChannelRecord keeps the default equals, so the
     * set compares by object identity.
     */
    private final Set<ChannelRecord> updated = new LinkedHashSet<>();
    /**
     * Entry i is the channel of program i in pendingPrograms; both lists grow and are cleared
     * together.
     */
    private final List<ChannelRecord> pendingChannels = new ArrayList<>();
    private final List<ProgramItem> pendingPrograms = new ArrayList<>();
    private Exception error;

    public LoaderContext(ContentResolver resolver, boolean forceReload) {
        this.resolver = resolver;
        this.forceReload = forceReload;
        this.options = new Options(forceReload);
        this.database = new TvgDatabaseHelper(resolver, LoaderContext::toContentValues, 256, 64);
    }

    /**
     * Options of the channel update check.
     */
    public static final class Options {
        private final boolean disabled;

        Options(boolean disabled) {
            this.disabled = disabled;
        }

        /**
         * True when every channel is stored again, whether or not it changed.
         */
        public boolean isDisabled() {
            return disabled;
        }
    }

    private static ContentValues[] toContentValues(ChannelRecord[] channels, ProgramItem[] programs) {
        // One row per program; channels[i] supplies the channel_id of programs[i], so the two
        // arrays must line up.
        ContentValues[] values = new ContentValues[programs.length];
        for (int i = 0; i < programs.length; i++) {
            ProgramItem p = programs[i];
            ContentValues v = new ContentValues();
            v.put("channel_id", channels[i].getChannelId());
            v.put("start_time", p.getStartTime());
            v.put("end_time", p.getEndTime());
            v.put("title", p.getTitle());
            v.put("subtitle", p.getSubtitle());
            v.put("description", p.getDescription());
            v.put("categories", TvgContract.formatGenres(p.getCategories()));
            v.put("icon", p.getIcon());
            values[i] = v;
        }
        return values;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    Options getOptions() {
        return options;
    }

    public Exception getError() {
        return error;
    }

    void setError(Exception e) {
        // Later errors are ignored, so getError reports the failure that happened first.
        if (error == null) {
            error = e;
        }
    }

    void addLoader(BaseLoader loader) {
        loaders.add(loader);
    }

    /**
     * The channels a previous import of this source stored, read once.
     */
    private Map<String, ChannelRecord> stored(ChannelSource source) {
        // The query runs once per context, for the source of the first call; later calls reuse the
        // same map.
        if (stored == null) {
            stored = new HashMap<>();
            try (Cursor c = resolver.query(TvgContract.getChannelsUri(),
                    new String[]{"_id", "string_id", "last_modified", "logo"},
                    "source_id=?", new String[]{String.valueOf(source.getId())}, null)) {
                if (c != null) {
                    while (c.moveToNext()) {
                        // Keyed by string_id; flags start at 0, and last_modified is taken from
                        // the row for isUpToDate and matches to compare against.
                        stored.put(c.getString(1), new ChannelRecord(c.getLong(0), c.getLong(2), 0, c.getString(3)));
                    }
                }
            }
        }
        return stored;
    }

    /**
     * The record of a channel identifier: known, stored before, or inserted now.
     */
    ChannelRecord getChannel(ChannelSource source, String id) throws InterruptedException {
        ChannelRecord record = records.get(id);
        if (record == null) {
            // A record found here or inserted below is not added to records; addChannel does that.
            record = stored(source).get(id);
        }
        if (record == null) {
            record = database.insertChannel(source, id);
            // Cached so that a second lookup of the same new id does not insert the channel again.
            stored.put(id, record);
        }
        return record;
    }

    void addChannel(String id, ChannelRecord record) {
        records.put(id, record);
    }

    void addName(String name, ChannelRecord record) {
        names.put(name, record);
    }

    boolean isMapped(ChannelRecord record) {
        return names.containsValue(record);
    }

    /**
     * True when an XMLTV entry of this import declared the channel.
     */
    boolean isRequested(String id) {
        for (BaseLoader loader : loaders) {
            // Only XmlLoader instances are asked, so other loaders never make an id requested.
            if (loader instanceof XmlLoader && ((XmlLoader) loader).containsChannel(id)) {
                return true;
            }
        }
        return false;
    }

    void saveRecord(ChannelRecord record) {
        updated.add(record);
    }

    void addProgram(ChannelRecord record, ProgramItem program) throws InterruptedException {
        pendingChannels.add(record);
        pendingPrograms.add(program);
        // Checked after each add, so a flush happens exactly when the 500th program is queued.
        if (pendingPrograms.size() >= BATCH_SIZE) {
            flushPrograms();
        }
    }

    void flushPrograms() throws InterruptedException {
        // Returns without a database call when nothing is queued, so load can call it after every
        // parse.
        if (pendingPrograms.isEmpty()) {
            return;
        }
        // toArray copies, so clearing the lists below does not empty the arrays handed over.
        database.insertPrograms(pendingChannels.toArray(new ChannelRecord[0]),
                pendingPrograms.toArray(new ProgramItem[0]));
        pendingChannels.clear();
        pendingPrograms.clear();
    }

    /**
     * Writes what is left and waits until the database has it all.
     */
    void finish(ChannelSource source) throws InterruptedException {
        // Programs queued before the batch threshold would otherwise be left out of the final
        // write.
        flushPrograms();
        database.updateChannelNames(source, names);
        database.updateChannels(source, new ArrayList<>(updated));
        database.stop();
    }

    /**
     * Drops what was not written yet.
     */
    public void cancel() {
        database.cancel();
    }
}
