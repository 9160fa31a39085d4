/*
 * Serializes all guide database writes onto one worker thread. Each operation wraps its
 * ContentResolver calls in a Runnable and puts it on a bounded queue, blocking when the queue is
 * full, and the worker runs tasks in queue order. Failures inside a task are logged and swallowed,
 * so the worker keeps going. stop lets every earlier task finish before the thread ends, while
 * cancel drops queued tasks and interrupts the thread. insertChannel returns at once, with an id
 * that resolves after its task has run.
 */
package epg.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;

import app.concurrent.ResultFuture;
import app.epg.ProgramItem;

import epg.cache.model.ChannelRecord;
import epg.cache.model.ChannelSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.tvg.provider.contract.TvgContract;

/**
 * Async database wrapper.
 */
public class TvgDatabaseHelper {

    public static final int VERSION = 0;

    private static final Uri CHANNELS_URI = TvgContract.getChannelsUri();
    private static final String TAG = TvgDatabaseHelper.class.getSimpleName();

    /**
     * Compared by identity in the worker loop, so only this exact instance ends the thread.
     */
    private static final Runnable POISON_PILL = EmptyRunnable.INSTANCE;

    private final ContentResolver contentResolver;
    private final BlockingQueue queue;
    /**
     * Maps each channel id to the earliest start of that channel's previous batch; only the worker
     * thread touches it.
     */
    private final LongSparseArray lastEndTimes;
    private final Thread worker;
    private final ProgramConverter converter;

    public interface ProgramConverter {
        ContentValues[] toContentValues(ChannelRecord channels[], ProgramItem[] p);
    }

    TvgDatabaseHelper(ContentResolver contentResolver, ProgramConverter converter,
                      int initialCapacity, int queueSize) {
        this.contentResolver = contentResolver;
        this.converter = converter;
        queue = new ArrayBlockingQueue(queueSize);
        lastEndTimes = new LongSparseArray<>(initialCapacity);
        worker = new Thread(() -> {
            try {
                for (; ; ) {
                    Runnable task = (Runnable) queue.take();
                    // Returning ends the thread normally, which the join in stop waits for.
                    if (task == POISON_PILL) {
                        return;
                    }
                    task.run();
                }
            } catch (InterruptedException e) {
                // An interrupt seen by take, as after cancel, ends the thread with a log entry
                // instead of an uncaught exception.
                Log.e(TAG, "Interruption of database thread", e);
            }
        }, "TvgDatabaseHelper-thread");
        worker.start();
    }

    /**
     * Deletes overlapping programs.
     */
    private void deleteOverlapping(ChannelRecord[] channels, ProgramItem[] programs) {
        Uri uri = TvgContract.getProgramsUri();
        // channels and programs are parallel arrays: channels[i] owns programs[i], and the loop
        // runs over programs.length.
        LongSparseArray<Long> endTimes = new LongSparseArray<>(programs.length);
        for (int i = 0; i < programs.length; i++) {
            // When the record came from insertChannel on this helper, its insert already ran
            // earlier on this same thread, so this call does not wait.
            long id = channels[i].getChannelId();
            long endTime = programs[i].getStartTime();

            Long keyEndTime = endTimes.get(id);
            // Keeps the smallest start time per channel in the batch, although the variable is
            // named endTime.
            if (keyEndTime == null || endTime < keyEndTime) {
                endTimes.put(id, endTime);
            }
        }

        for (int i = 0; i < endTimes.size(); i++) {
            long id = endTimes.keyAt(i);
            long endTime = endTimes.valueAt(i);

            long lastEndTime = (Long) lastEndTimes.get(id,
                    (Long) Long.MAX_VALUE);
            // For a channel's first batch, the Long.MAX_VALUE bound deletes every stored programme
            // that ends after the batch's earliest start. Later, with the previous batch starting
            // at 1000 and this one at 2000, only rows starting before 1000 and ending after 2000
            // are deleted.
            contentResolver.delete(uri,
                    "channel_id=? and start_time<? and end_time>?",
                    new String[]{String.valueOf(id),
                            String.valueOf(lastEndTime), String.valueOf(endTime)});

            lastEndTimes.put(id, endTime);
        }
    }

    void stop() throws InterruptedException {
        // Tasks queued before the pill run first, and put blocks while the queue is full.
        queue.put(POISON_PILL);
        worker.join();
    }

    public void cancel() {
        // Clearing first discards the waiting tasks, leaving the interrupt only the running or
        // idle worker to stop.
        queue.clear();
        worker.interrupt();
    }

    ChannelRecord insertChannel(final ChannelSource channelSource,
                                final String name) throws InterruptedException {

        ResultFuture channelId = new ResultFuture();
        queue.put((Runnable) () -> {
            try {
                ContentValues values = new ContentValues();
                values.put("string_id", name);
                values.put("source_id", channelSource.getId());
                values.put("last_modified", 0L);

                Uri uri = contentResolver.insert(CHANNELS_URI, values);
                // parseId reads the new row id from the returned URI; the Pair carries either that
                // id or the exception.
                channelId.set(new Pair<>(Long.valueOf(ContentUris.parseId(uri)), null));
            } catch (Exception e) {
                Log.e(TAG, "Error inserting channel", e);
                channelId.set(new Pair<Long, Exception>(null, e));
            }
        });

        // The record is returned before the insert runs, and its getChannelId waits on the future.
        return new PendingChannelId(0, channelId);
    }

    void insertPrograms(final ChannelRecord[] channels, final ProgramItem[] p) throws InterruptedException {
        queue.put((Runnable) () -> {
            try {
                // Overlapping programmes are deleted before the batch is inserted, so the new rows
                // replace them.
                deleteOverlapping(channels, p);

                contentResolver.bulkInsert(TvgContract.getProgramsUri(),
                        converter.toContentValues(channels, p));
            } catch (Exception e) {
                Log.e(TAG, "Error inserting program", e);
            }
        });
    }

    void updateChannelNames(final ChannelSource channelSource,
                            final Map<String, ChannelRecord> mapping) throws InterruptedException {
        queue.put((Runnable) () -> {
            try {
                Uri uri = TvgContract.getChannelNamesUri();

                // Removes every name of this source's channels and then reinserts the full
                // mapping, so names missing from the mapping disappear.
                contentResolver.delete(
                        uri,
                        "channel_id IN (SELECT _id FROM channel_identifiers "
                                + "WHERE source_id=?)",
                        new String[]{String
                                .valueOf(channelSource.getId())});

                ContentValues values[] = new ContentValues[mapping.size()];
                int index = 0;
                for (Map.Entry<String, ChannelRecord> entry : mapping.entrySet()) {
                    ContentValues channelIdsValues = new ContentValues();
                    channelIdsValues.put("name", entry.getKey());
                    channelIdsValues.put("channel_id", entry.getValue()
                            .getChannelId());
                    values[index++] = channelIdsValues;
                }

                contentResolver.bulkInsert(uri, values);

            } catch (Exception e) {
                Log.e(TAG, "Error updating channel names", e);
            }
        });
    }

    public void updateChannels(final ChannelSource channelSource,
                               final List<ChannelRecord> channels) throws InterruptedException {
        queue.put((Runnable) () -> {
            try {
                // The source's modified time, time zone and language are collected here and
                // written to every listed channel id after the logo loop.
                ContentValues c = new ContentValues();
                c.put("last_modified", channelSource.getLastModified());
                c.put("time_zone", channelSource.getTimeZone());
                c.put("lang", channelSource.getLang());

                int count = channels.size();
                long[] channelIds = new long[count];

                for (int i = 0; i < count; i++) {
                    ChannelRecord channel = channels.get(i);
                    channelIds[i] = channel.getChannelId();

                    // Update icon
                    String icon = channel.getLogo();
                    // Logos are written one channel at a time and only when non-null, so an
                    // existing logo stays when none is given.
                    if (icon != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("logo", icon);
                        contentResolver.update(CHANNELS_URI, contentValues,
                                "_id=?",
                                new String[]{String.valueOf(channelIds[i])});
                    }
                }

                // Update modified time
                IptvUtils.updateByIds(contentResolver, CHANNELS_URI,
                        c, "_id", channelIds);

            } catch (Exception e) {
                Log.e(TAG, "Error updating channels", e);
            }

        });
    }
}
