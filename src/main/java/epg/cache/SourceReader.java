/*
 * Reads an archive stream of guide data for one channel source. Each entry that is not a directory
 * is routed by name: entries ending in .xml are parsed by an XmlLoader from the ParserFactory, and
 * the rest go to the ProgramFileWriter created in the constructor. After the archive is closed,
 * complete() is called on the writer, which happens only when reading finished without an
 * exception.
 */
package epg.cache;

import app.stream.ArchiveEntryStream;

import epg.cache.model.ChannelSource;

import app.archive.ArchiveEntry;
import app.archive.ArchiveReader;
import app.archive.ArchiveStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SourceReader {
    private final ParserFactory factory;
    private final ProgramFileWriter handler;
    private final ChannelSource source;

    public SourceReader(ParserFactory factory, ChannelSource source) {
        this.factory = factory;
        this.handler = factory.createHandler(source);
        this.source = source;
    }

    public void read(InputStream stream) throws IOException, InterruptedException {
        ArchiveReader reader = new ArchiveStreamReader(stream);
        try {
            ArchiveEntry entry;
            while ((entry = reader.nextEntry()) != null) {
                if (entry.isDirectory()) continue;
                String name = entry.getName();
                if (name.endsWith(".xml")) {
                    try {
                        XmlLoader loader = factory.createXmlLoader(source, new BufferedInputStream(new ArchiveEntryStream(reader)));
                        loader.load();
                    } catch (Exception ignored) {
                        // A failed XML entry is skipped so the rest of the archive is still read,
                        // but an interruption is rethrown to stop the whole read.
                        if (ignored instanceof InterruptedException) throw (InterruptedException) ignored;
                    }
                } else {
                    handler.storeFile(name, reader);
                }
            }
        } finally {
            // Close errors are ignored so they cannot replace an exception thrown by the loop.
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        handler.complete();
    }
}
