package epg.cache;

import java.io.BufferedInputStream;
import java.io.File;

import epg.cache.model.ChannelSource;

/**
 * Creates the loaders of one import, all sharing its context.
 */
public class ParserFactory {
    private final LoaderContext context;
    private final File fileDir;

    /**
     * @param fileDir where program files of an archive are kept while it is read
     */
    public ParserFactory(LoaderContext context, File fileDir) {
        this.context = context;
        this.fileDir = fileDir;
    }

    ProgramFileWriter createHandler(ChannelSource source) {
        return new ProgramFileWriter(context, source, fileDir);
    }

    XmlLoader createXmlLoader(ChannelSource source, BufferedInputStream stream) {
        return new XmlLoader(context, source, stream);
    }
}
