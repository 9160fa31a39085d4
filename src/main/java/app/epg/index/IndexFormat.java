package app.epg.index;

/**
 * Program files of one channel: "&lt;id&gt;.ndx" starts with the format version and holds one
 * record per program (id, start, end: longs; offset, length: ints into the data file);
 * "&lt;id&gt;.pdt" holds the texts of the programs, written with DataOutput.writeUTF in the order
 * title, subtitle, description, categories, icon, each after a byte telling whether it is present.
 * An id of -1 marks a removed program.
 */
public final class IndexFormat {
    public static final int VERSION = 1;
    public static final String INDEX_EXTENSION = ".ndx";
    public static final String DATA_EXTENSION = ".pdt";

    private IndexFormat() {
    }
}
