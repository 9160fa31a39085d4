/*
 * Tries the stream as an XML playlist and falls back to M3U when XML parsing throws a
 * configuration or SAX error. On the XML path each channel goes to the sink's add and then the
 * whole playlist to onItem, through a ChannelRecordSink cast.
 */
package app.playlist;

import app.name.ChannelFilter;
import app.playlist.m3u.M3uParser;
import app.playlist.xml.XmlPlaylist;
import app.playlist.xml.XmlPlaylistParser;
import app.util.ParserOptions;
import ru.bellevio.android.iptv.common.loader.ChannelRecordSink;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PlaylistParser {
    public static void parse(BufferedInputStream stream, ChannelFilter channelFilter, ItemSink records, ParserOptions parserOptions) throws IOException {
        // reset only works if the XML attempt read at most 8192 bytes past this mark.
        stream.mark(8192);

        try {
            XmlPlaylist xmlPlaylist = XmlPlaylistParser.parse(new NonClosingInputStream(stream), channelFilter, parserOptions);
            for (Channel channel : xmlPlaylist.getChannels()) {
                ((ChannelRecordSink) records).add(channel);
            }

            ((ChannelRecordSink) records).onItem(xmlPlaylist);
        } catch (ParserConfigurationException | SAXException e) {
            stream.reset();
            new M3uParser(channelFilter, parserOptions).parse(stream, records);
        }
    }

    /**
     * Keeps the XML parser from closing the stream that the M3U fallback still reads.
     */
    private final static class NonClosingInputStream extends FilterInputStream {
        NonClosingInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public void close() {
        }
    }
}
