/*
 * Turns a zip archive, a gzip stream or plain bytes into a sequence of entries. The format is
 * sniffed from the first four bytes on the first nextEntry call. After that, reads go to whichever
 * stream the current entry points at. Reads give -1 until nextEntry has returned an entry, and
 * again once it has returned null.
 */
package app.archive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip archive entry by entry. A gzip stream or a plain file is read as one entry named
 * {@link #SINGLE_ENTRY_NAME}; its content is expected to be XMLTV.
 */
public class ArchiveStreamReader extends ArchiveReader {

    public static final String SINGLE_ENTRY_NAME = "guide.xml";

    private final InputStream source;
    private ZipInputStream zip;
    private InputStream single;
    private boolean singleReturned;
    private InputStream current;

    public ArchiveStreamReader(InputStream stream) {
        // detect relies on mark and reset, so a stream without mark support is wrapped.
        this.source = stream.markSupported() ? stream : new BufferedInputStream(stream);
    }

    private void detect() throws IOException {
        source.mark(4);
        int b0 = source.read();
        int b1 = source.read();
        int b2 = source.read();
        int b3 = source.read();
        source.reset();
        // The zip local header signature is 'P','K',3,4 and gzip starts with 0x1f 0x8b; anything
        // else, including a stream shorter than four bytes, is taken as plain content.
        if (b0 == 'P' && b1 == 'K' && b2 == 3 && b3 == 4) {
            zip = new ZipInputStream(source);
        } else if (b0 == 0x1f && b1 == 0x8b) {
            single = new BufferedInputStream(new GZIPInputStream(source));
        } else {
            single = source;
        }
    }

    @Override
    public ArchiveEntry nextEntry() throws IOException {
        if (zip == null && single == null) {
            detect();
        }
        if (zip != null) {
            ZipEntry entry = zip.getNextEntry();
            current = entry == null ? null : zip;
            return entry == null ? null : new ArchiveEntry(entry.getName(), entry.isDirectory());
        }
        // The single stream is offered once; the second call ends the sequence.
        if (singleReturned) {
            current = null;
            return null;
        }
        singleReturned = true;
        current = single;
        return new ArchiveEntry(SINGLE_ENTRY_NAME, false);
    }

    @Override
    public int read() throws IOException {
        return current == null ? -1 : current.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return current == null ? -1 : current.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (zip != null) {
            zip.close();
        } else if (single != null) {
            single.close();
        } else {
            source.close();
        }
    }
}
