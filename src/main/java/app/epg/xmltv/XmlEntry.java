package app.epg.xmltv;

import app.epg.ProgramItem;

/**
 * One XMLTV programme element of a channel. The program is null when start or stop is missing or
 * unreadable.
 */
public class XmlEntry {
    private final String channelId;
    private final ProgramItem program;

    public XmlEntry(String channelId, ProgramItem program) {
        this.channelId = channelId;
        this.program = program;
    }

    public String getChannelId() {
        return channelId;
    }

    public Object getProgram() {
        return program;
    }
}
