/*
 * Receives a channel's index and data files as streams and writes them through an IndexWriter, but
 * only for channels that are requested or mapped and also either force-reloaded or out of date.
 * The first file seen for a channel settles that decision, registers the channel and caches the
 * answer in pendingFlags. execute then finishes the writer and loads every valid entry it returns
 * for each approved channel. The writer is closed in all cases.
 */
package epg.cache;

import app.epg.index.IndexEntry;
import app.epg.index.IndexReader;
import app.epg.index.IndexWriter;

import app.playlist.m3u.M3uChannel;

import epg.cache.model.ChannelRecord;
import epg.cache.model.ChannelSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the .ndx and .pdt program files of the channels that should be loaded.
 */
final class ProgramFileWriter extends BaseLoader {

    // Map(channelId, shouldLoad)
    private final Map<String, Boolean> pendingFlags = new HashMap<>();

    private final IndexWriter fileWriter;

    ProgramFileWriter(LoaderContext context, ChannelSource channelSource, File fileDir) {
        super(context, channelSource);
        fileWriter = new IndexWriter(fileDir, true);
    }

    private void flushPending(IndexReader discardedPrograms) throws InterruptedException {
        for (Map.Entry<String, Boolean> entry : pendingFlags.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            // Interruption is checked before each approved channel and before each entry, so long
            // loads can stop early.
            checkInterrupted();

            String id = entry.getKey();

            // Only the channel id is set, as the key the reader uses to find its entries.
            M3uChannel m3uChannel = new M3uChannel(0, null, null,
                    null, null, id, 0, null, false, null);

            for (IndexEntry p : (ArrayList<IndexEntry>) discardedPrograms.read(m3uChannel)) {
                if (p.getId() != -1 && p.getData() != null) {
                    checkInterrupted();
                    loadProgram(getChannel(id), p);
                }
            }
        }
    }

    @Override
    protected void execute() throws InterruptedException {
        try {
            IndexReader discardedPrograms = fileWriter.finish();
            flushPending(discardedPrograms);
        } finally {
            fileWriter.close();
        }
    }

    void storeFile(String fileName, InputStream stream) throws InterruptedException {
        // Check file extension
        String channelId = null;
        if (fileName.endsWith(".ndx")) {
            // Drops the four-character extension, so "123.ndx" gives channel "123"; names with any
            // other extension are ignored.
            channelId = fileName.substring(0, fileName.length() - 4);
        } else {
            if (fileName.endsWith(".pdt")) {
                channelId = fileName.substring(0, fileName.length() - 4);
            }
        }

        // Store the file only if the channel should be loaded
        if (channelId != null) {
            Boolean load = pendingFlags.get(channelId);
            if (load == null) {
                // Understand whether the file should be loaded
                ChannelRecord entry = getChannel(channelId);
                // Each channel is registered once, on its first file, whatever the load decision
                // turns out to be.
                addChannel(channelId, entry);
                boolean loadAllowed = isRequested(channelId) || isMapped(channelId);
                load = loadAllowed && (getSettings().isForceReload() || !entry.isUpToDate(getModifiedTime()));
                if (load) {
                    markForUpdate(entry);
                }
                // Caching false as well means later files of a skipped channel are dropped without
                // deciding again.
                pendingFlags.put(channelId, load);
            }

            if (load) {
                if (fileName.endsWith(".ndx")) {
                    fileWriter.writeIndex(stream, channelId);
                } else {
                    fileWriter.writeData(stream, channelId);
                }
            }
        }
    }
}
