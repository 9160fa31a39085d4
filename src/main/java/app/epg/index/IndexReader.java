/*
 * Loads one channel's stored programmes back into IndexEntry records. The index file is read in
 * order, record by record, and each record's offset is used to seek in the data file for its
 * texts. A damaged data file only blanks the affected entries, while a damaged index cuts the list
 * short.
 */
package app.epg.index;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import app.epg.ProgramItem;
import app.epg.Channel;
import ru.bellevio.android.tvg.provider.contract.TvgContract;

/**
 * Reads the program files that {@link IndexWriter} stored, per channel; the channel wrapper carries
 * the file name's channel id as its group.
 */
public class IndexReader {
    private final File dir;

    IndexReader(File dir) {
        this.dir = dir;
    }

    private static String readText(RandomAccessFile data) throws IOException {
        return data.readByte() == 0 ? null : data.readUTF();
    }

    /**
     * An unreadable or missing index gives an empty list; an entry whose data cannot be read has
     * null data.
     */
    public ArrayList read(Channel channel) {
        ArrayList<IndexEntry> result = new ArrayList<>();
        // The file names are built from the channel's tvg-name.
        String id = channel.getTvgName();
        File index = new File(dir, id + IndexFormat.INDEX_EXTENSION);
        File dataFile = new File(dir, id + IndexFormat.DATA_EXTENSION);
        if (!index.isFile()) {
            return result;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(index)));
             RandomAccessFile data = dataFile.isFile() ? new RandomAccessFile(dataFile, "r") : null) {
            // A file with another format version is not read at all.
            if (in.readInt() != IndexFormat.VERSION) {
                return result;
            }
            while (true) {
                long programId;
                // Reaching the end of the file exactly at a record boundary is the normal end of
                // the list.
                try {
                    programId = in.readLong();
                } catch (EOFException end) {
                    break;
                }
                long start = in.readLong();
                long end = in.readLong();
                int offset = in.readInt();
                // The length field is read only to step to the next record; the texts carry their
                // own lengths.
                in.readInt();
                ProgramItem program = null;
                // An offset outside the data file, or a missing data file, leaves the entry with
                // null data rather than dropping it.
                if (data != null && offset >= 0 && offset < data.length()) {
                    try {
                        data.seek(offset);
                        String title = readText(data);
                        String subtitle = readText(data);
                        String description = readText(data);
                        // Categories are stored as one string and turned into the list by
                        // TvgContract.parseGenres.
                        String categories = readText(data);
                        String icon = readText(data);
                        program = new ProgramItem(start, end, title, subtitle, description,
                                TvgContract.parseGenres(categories), icon);
                    } catch (IOException e) {
                        program = null;
                    }
                }
                result.add(new IndexEntry(programId, program));
            }
        } catch (IOException e) {
            // what was read so far is kept
        }
        return result;
    }
}
