/*
 * Immutable name and directory flag of one archive entry, as ArchiveStreamReader.nextEntry hands
 * it out.
 */
package app.archive;

public class ArchiveEntry {
    private final String name;
    private final boolean directory;

    public ArchiveEntry(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
