package epg.cache;

import java.io.IOException;

import app.epg.ProgramItem;
import app.epg.index.IndexEntry;
import app.epg.xmltv.XmlEntry;
import epg.cache.model.ChannelRecord;
import epg.cache.model.ChannelSource;

/**
 * A loader of one part of a source (an XMLTV document, or the program files of an archive). All
 * loaders of an import share one {@link LoaderContext}; the import ends with {@link #complete()}.
 */
public abstract class BaseLoader {

    private final LoaderContext context;
    private final ChannelSource source;
    private boolean closed;

    protected BaseLoader(LoaderContext context, ChannelSource source) {
        this.context = context;
        this.source = source;
        context.addLoader(this);
    }

    /**
     * Reads the input; a failure is kept in the context as the import's error.
     */
    public final void load() throws IOException, InterruptedException {
        checkOpen();
        try {
            parse();
        } catch (IOException | RuntimeException e) {
            context.setError(e);
            throw e;
        }
        context.flushPrograms();
    }

    /**
     * Ends the import: runs the loader's own last step, then writes the channels, names and the
     * remaining programs.
     */
    public final void complete() throws InterruptedException {
        checkOpen();
        try {
            execute();
            context.finish(source);
        } finally {
            closed = true;
        }
    }

    protected void parse() throws IOException {
    }

    protected void execute() throws InterruptedException {
    }

    protected void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Loader is closed");
        }
    }

    protected void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public ChannelSource getSourceInfo() {
        return source;
    }

    public long getModifiedTime() {
        return source.getLastModified();
    }

    protected LoaderContext getSettings() {
        return context;
    }

    protected LoaderContext.Options getOptions() {
        return context.getOptions();
    }

    protected ChannelRecord getChannel(String id) throws InterruptedException {
        return context.getChannel(source, id);
    }

    protected void addChannel(String id, ChannelRecord record) {
        context.addChannel(id, record);
    }

    /**
     * The record of the id, registered for this import.
     */
    protected ChannelRecord getRecord(String id) throws InterruptedException {
        ChannelRecord record = getChannel(id);
        addChannel(id, record);
        return record;
    }

    protected void addName(String name, ChannelRecord record) {
        context.addName(name, record);
    }

    protected boolean isIgnoredId(String id) {
        return id == null || id.trim().isEmpty();
    }

    protected boolean isBlockedName(String name) {
        return name == null || name.trim().isEmpty();
    }

    protected boolean isRequested(String id) {
        return context.isRequested(id);
    }

    protected boolean isMapped(String id) throws InterruptedException {
        return context.isMapped(getChannel(id));
    }

    /**
     * The record is written with the source's modified time when the import completes.
     */
    protected void saveRecord(ChannelRecord record) {
        context.saveRecord(record);
    }

    protected void markForUpdate(ChannelRecord record) {
        saveRecord(record);
        record.setLastModified(getModifiedTime());
    }

    protected void addEntry(ChannelRecord record, XmlEntry entry) throws InterruptedException {
        context.addProgram(record, (ProgramItem) entry.getProgram());
    }

    protected void loadProgram(ChannelRecord record, IndexEntry entry) throws InterruptedException {
        context.addProgram(record, (ProgramItem) entry.getData());
    }
}
