package app.epg.index;

/**
 * One index record; its data is the program read from the data file, or null when it is missing.
 */
public class IndexEntry {
    private final long id;
    private final Object data;

    public IndexEntry(long id, Object data) {
        this.id = id;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
