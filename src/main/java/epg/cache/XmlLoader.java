/*
 * Loads one XMLTV stream into the guide store for a channel source. parse hands the stream and the
 * source's encoding to XmlParser, passing this object as the receiver of parsed data: loadBatch
 * takes channel batches and loadEntry takes program entries. Record lookup, storage, blocking
 * rules and the open check come from BaseLoader. Channel ids that loadBatch saves are remembered,
 * so containsChannel can report them.
 */
package epg.cache;

import epg.cache.model.ChannelRecord;
import epg.cache.model.ChannelSource;

import app.epg.xmltv.XmlBatch;
import app.epg.xmltv.XmlEntry;
import app.epg.xmltv.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class XmlLoader extends BaseLoader {

    private final InputStream input;
    /**
     * Ids of channels that loadBatch saved; an id is added only when its batch passes the blocking
     * and matching checks.
     */
    private final Set seenChannelIds = new HashSet<>();

    public XmlLoader(LoaderContext context, ChannelSource channelSource, InputStream input) {
        super(context, channelSource);
        this.input = input;
    }

    @Override
    protected void parse() throws IOException {
        // Parser setup and SAX errors are rethrown as IOException so callers handle one exception
        // type.
        try {
            XmlParser.parse(input, this, getSourceInfo().getEncoding());
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    public boolean containsChannel(String id) {
        checkOpen();
        return seenChannelIds.contains(id);
    }

    public void loadBatch(XmlBatch batch) throws InterruptedException {
        checkOpen();
        // Names are passed to addName before the blocking checks, so this happens for every batch,
        // including ones that are later blocked.
        ChannelRecord channelToUpdate = getRecord(batch.getChannelId());
        for (String name : batch.getNames())
            addName(name, channelToUpdate);

        // Names are checked only when the id itself is not ignored, and the check stops at the
        // first blocked name.
        boolean isBlockedId = isIgnoredId(batch.getChannelId());
        boolean isBlockedName = false;
        if (!isBlockedId) {
            for (String name : batch.getNames()) {
                if (isBlockedName(name)) {
                    isBlockedName = true;
                    break;
                }
            }
        }
        boolean isBlocked = isBlockedId || isBlockedName;
        // The record is saved and its id remembered only when not blocked and either the check is
        // disabled or the record does not match the source.
        if (!isBlocked && (getOptions().isDisabled() || !channelToUpdate.matches(getSourceInfo()))) {
            seenChannelIds.add(batch.getChannelId());

            channelToUpdate.setLogo(batch.getIcon());
            saveRecord(channelToUpdate);
            channelToUpdate.setLastModified(batch.getLastModified());
        }
    }

    public void loadEntry(XmlEntry entry) throws InterruptedException {
        checkOpen();
        // Entries without a program are skipped.
        if (entry.getProgram() != null) {
            addEntry(getRecord(entry.getChannelId()), entry);
        }
    }

}
