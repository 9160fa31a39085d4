/*
 * Turns an XSPF document into an XmlPlaylist of channels. parse builds a namespace-aware DOM and
 * checks the root. It then walks the trackList and track children in document order, reading each
 * field through text and children, which match direct children by local name; userAgent instead
 * searches every descendant of a track. The options are polled once per track, so a long list can
 * be stopped partway.
 */
package app.playlist.xml;

import app.name.ChannelFilter;
import app.playlist.Channel;
import app.playlist.m3u.M3uChannel;
import app.util.ParserOptions;
import app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XSPF playlist: each playlist/trackList/track gives a channel from location (url),
 * title (name), image (logo), album (group) and a VLC "http-user-agent=" option. A document that
 * is not XML, or whose root is not playlist, throws SAXException.
 */
public final class XmlPlaylistParser {
    private XmlPlaylistParser() {
    }

    public static XmlPlaylist parse(InputStream stream, ChannelFilter channelFilter, ParserOptions parserOptions)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With namespaces on, elements carry a local name, so "playlist" and "track" match whether
        // or not the XSPF namespace or a prefix is used.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External entities resolve to nothing.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // Errors are thrown, not printed.
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(stream);
        Element root = document.getDocumentElement();
        // A root such as "rss" ends the parse here, with its name in the message, before any
        // channel is built.
        if (!"playlist".equals(localName(root)))
            throw new SAXException("Not an XML playlist: " + localName(root));

        List<Channel> channels = new ArrayList<>();
        for (Element trackList : children(root, "trackList")) {
            for (Element track : children(trackList, "track")) {
                // Checked before each track, so a stop takes effect between channels and discards
                // every channel read so far.
                if (parserOptions != null && parserOptions.isStopped())
                    throw new CancellationException();
                String uri = text(track, "location");
                // A track without a usable location gives no channel and takes no number.
                if (StringUtils.isBlank(uri))
                    continue;
                String name = text(track, "title");
                if (StringUtils.isBlank(name))
                    name = uri;
                String group = text(track, "album");
                String[] groups = StringUtils.isBlank(group) ? StringUtils.EMPTY : new String[]{group};
                String logo = text(track, "image");
                String icon = channelFilter != null ? channelFilter.getIconUrl(logo, name) : null;
                // Numbers count from 1 in the order channels are kept, so skipped tracks leave no
                // gaps; an icon returned by the filter wins over the track's own image.
                channels.add(new M3uChannel(channels.size() + 1, name, icon != null ? icon : logo, groups, null, null, 0,
                        uri, false, userAgent(track), null));
            }
        }
        return new XmlPlaylist(channels);
    }

    /**
     * The value of the first "http-user-agent=" option anywhere in the track's extensions.
     */
    private static String userAgent(Element track) {
        // "*" matches option elements of any namespace at any depth under the track, such as those
        // inside an extension block.
        NodeList options = track.getElementsByTagNameNS("*", "option");
        for (int i = 0; i < options.getLength(); i++) {
            String option = options.item(i).getTextContent().trim();
            // The prefix is 16 characters long, so "http-user-agent=Mozilla/5.0" yields
            // "Mozilla/5.0".
            if (option.startsWith("http-user-agent="))
                return option.substring(16).trim();
        }
        return null;
    }

    private static String localName(Node node) {
        // Nodes without namespace support have no local name, so their node name, prefix included,
        // is used instead.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        // Only direct children are scanned, so a title nested deeper inside a track is not read.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
                result.add((Element) n);
        }
        return result;
    }

    private static String text(Element parent, String name) {
        List<Element> elements = children(parent, name);
        // Null when the element is absent; otherwise its whole text content, trimmed, so an empty
        // element gives "".
        return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
    }
}
