/*
 * Writes prepared index and data streams as per-channel files named by channel id, then hands the
 * same directory to an IndexReader. With deleteOnClose, the directory serves as scratch space that
 * close empties and removes.
 */
package app.epg.index;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores the index and data files of channels in a directory, to be read back through
 * {@link #finish()}.
 */
public class IndexWriter {
    private final File dir;
    private final boolean deleteOnClose;

    public IndexWriter(File dir, boolean deleteOnClose) {
        this.dir = dir;
        this.deleteOnClose = deleteOnClose;
    }

    private void write(InputStream stream, String name) throws IOException {
        // The directory is created on the first write; an existing file of the same name is
        // overwritten.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public void writeIndex(InputStream stream, String channelId) {
        try {
            write(stream, channelId + IndexFormat.INDEX_EXTENSION);
        } catch (IOException e) {
            // I/O failures surface unchecked, so callers see them as an IllegalStateException
            // wrapping the cause.
            throw new IllegalStateException(e);
        }
    }

    public void writeData(InputStream stream, String channelId) {
        try {
            write(stream, channelId + IndexFormat.DATA_EXTENSION);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public IndexReader finish() {
        return new IndexReader(dir);
    }

    public void close() {
        if (deleteOnClose) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Files go first because a directory can only be deleted once it is empty.
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
    }
}
