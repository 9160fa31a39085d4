package app.stream;

import java.io.IOException;
import java.io.InputStream;

import app.archive.ArchiveReader;

/**
 * The current entry of an archive as a stream of its own; closing it leaves the archive open.
 */
public final class ArchiveEntryStream extends InputStream {
    private final ArchiveReader reader;

    public ArchiveEntryStream(ArchiveReader reader) {
        this.reader = reader;
    }

    @Override
    public int read() throws IOException {
        return reader.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return reader.read(b, off, len);
    }

    @Override
    public void close() {
    }
}
