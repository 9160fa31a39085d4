/*
 * Parses XMLTV with a SAX handler that keeps only the element being built: a channel's XmlBatch or
 * the current programme's fields. Each finished channel goes to loader.loadBatch, and each
 * finished programme goes to loader.loadEntry as soon as its end tag is seen, so the handler holds
 * no more than one of each at a time. Times become UTC milliseconds through parseTime. An
 * interrupt during a loader call aborts the parse with a SAXException.
 */
package app.epg.xmltv;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.epg.ProgramItem;
import epg.cache.XmlLoader;

/**
 * Streams an XMLTV document into a loader: each channel element as an {@link XmlBatch}, each
 * programme element as an {@link XmlEntry}.
 */
public final class XmlParser {

    /**
     * XMLTV time: "YYYYMMDDhhmmss" (trailing parts may be left out) with an optional "+hhmm"/"-hhmm"
     * offset; without an offset the time is UTC.
     */
    private static final Pattern TIME = Pattern.compile(
            "(\\d{4})(\\d{2})(\\d{2})(\\d{2})?(\\d{2})?(\\d{2})?\\s*(?:([+-])(\\d{2}):?(\\d{2}))?.*");

    private XmlParser() {
    }

    public static void parse(InputStream input, XmlLoader loader, String encoding)
            throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(input);
        // Without an explicit encoding, the XML parser takes it from the document's declaration or
        // byte order.
        if (encoding != null) {
            source.setEncoding(encoding);
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        Handler handler = new Handler(loader);
        factory.newSAXParser().parse(source, handler);
    }

    /**
     * Returns -1 for a value that is not an XMLTV time.
     */
    static long parseTime(String value) {
        if (value == null) {
            return -1;
        }
        // The trailing .* lets anything after the time and offset pass without affecting the
        // result.
        Matcher m = TIME.matcher(value.trim());
        if (!m.matches()) {
            return -1;
        }
        // c.clear zeroes every field, so a left-out hour, minute or second, and the milliseconds,
        // are 0; the month group is one-based, while Calendar's month is zero-based.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        long time = c.getTimeInMillis();
        if (m.group(7) != null) {
            // The offset in milliseconds for "+0130" is (1*60+30)*60000 = 5,400,000. A positive
            // offset means local time is ahead of UTC, so it is subtracted: 12:00 at +0200 is
            // 10:00 UTC.
            long offset = (Integer.parseInt(m.group(8)) * 60L + Integer.parseInt(m.group(9))) * 60_000L;
            time = "+".equals(m.group(7)) ? time - offset : time + offset;
        }
        return time;
    }

    private static int number(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    private static final class Handler extends DefaultHandler {
        private final XmlLoader loader;
        private final StringBuilder text = new StringBuilder();

        private XmlBatch batch;
        /**
         * The document's date (the tv element's date attribute), 0 when it has none.
         */
        private long documentDate;

        private String programChannel;
        private long start;
        private long stop;
        private String title;
        private String subtitle;
        private String description;
        private List<String> categories;
        private String icon;
        private boolean inProgramme;

        Handler(XmlLoader loader) {
            this.loader = loader;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // The XMLTV DTD is neither fetched nor needed.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Text is collected per element, and clearing it here drops whitespace or text seen
            // before a child element.
            text.setLength(0);
            switch (qName) {
                case "tv":
                    // A missing or unreadable date gives -1 from parseTime, which is kept as 0.
                    documentDate = Math.max(0, parseTime(attributes.getValue("date")));
                    break;
                case "channel":
                    batch = new XmlBatch(attributes.getValue("id"), documentDate);
                    break;
                case "programme":
                    // Every programme field is reset here, so nothing carries over from the
                    // previous programme; categories gets a new list because the ProgramItem keeps
                    // the old one.
                    inProgramme = true;
                    programChannel = attributes.getValue("channel");
                    start = parseTime(attributes.getValue("start"));
                    stop = parseTime(attributes.getValue("stop"));
                    title = null;
                    subtitle = null;
                    description = null;
                    categories = new ArrayList<>();
                    icon = null;
                    break;
                case "icon":
                    // Inside a programme the last icon wins; for a channel only the first is kept.
                    if (inProgramme) {
                        icon = attributes.getValue("src");
                    } else if (batch != null && batch.getIcon() == null) {
                        batch.setIcon(attributes.getValue("src"));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Text is trimmed, so whitespace-only content counts as empty.
            String value = text.toString().trim();
            text.setLength(0);
            try {
                switch (qName) {
                    case "display-name":
                        if (batch != null && !value.isEmpty()) {
                            batch.addName(value);
                        }
                        break;
                    case "channel":
                        if (batch != null) {
                            loader.loadBatch(batch);
                            // Clearing the batch ends the channel, so display-name or icon
                            // elements outside a channel are ignored.
                            batch = null;
                        }
                        break;
                    case "title":
                        // Only the first title, sub-title and desc of a programme are kept, so
                        // later variants are dropped.
                        if (inProgramme && title == null) {
                            title = value;
                        }
                        break;
                    case "sub-title":
                        if (inProgramme && subtitle == null) {
                            subtitle = value;
                        }
                        break;
                    case "desc":
                        if (inProgramme && description == null) {
                            description = value;
                        }
                        break;
                    case "category":
                        if (inProgramme && !value.isEmpty()) {
                            categories.add(value);
                        }
                        break;
                    case "programme":
                        // A programme whose start or stop is below 0 (parseTime gives -1 on
                        // failure) is still passed on, with a null program, so the loader sees
                        // every programme element.
                        inProgramme = false;
                        ProgramItem program = start < 0 || stop < 0 ? null
                                : new ProgramItem(start, stop, title, subtitle, description, categories, icon);
                        loader.loadEntry(new XmlEntry(programChannel, program));
                        break;
                    default:
                        break;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and aborts parsing; SAXException is the only checked
                // type the handler may throw.
                Thread.currentThread().interrupt();
                throw new SAXException(e);
            }
        }
    }
}
