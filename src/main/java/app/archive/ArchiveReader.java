package app.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries of an archive one after the other; as a stream it reads the current entry.
 */
public abstract class ArchiveReader extends InputStream {

    /**
     * Moves to the next entry; null at the end of the archive.
     */
    public abstract ArchiveEntry nextEntry() throws IOException;
}
