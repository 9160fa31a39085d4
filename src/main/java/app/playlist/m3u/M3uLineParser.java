/*
 * Splits an M3U directive line into a display name and attributes. parseLine picks the comma that
 * ends the attributes, cleans the name and passes the left part to parseAttributes, a character
 * scanner whose key, value and buffer live in instance fields shared with commitPending,
 * bufferToKey and commitPair. parseAttributes resets that state on each call, so one instance
 * serves consecutive lines but not concurrent ones.
 */
package app.playlist.m3u;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class M3uLineParser {
    private Attributes attributes;
    private final StringBuilder buffer = new StringBuilder();
    private String key;
    private String value;
    private String name;
    /**
     * Matches [color...], [/color], [b], [/b], [i] and [/i] in any letter case.
     */
    private final static Pattern tagPattern = Pattern.compile("(?i)\\[\\/?color.*?\\]|\\[\\/?b\\]|\\[\\/?i\\]");

    public static class Attributes {
        private final Map values = new LinkedHashMap();

        /**
         * Lists are created only by add, which appends at once, so a stored list is never empty
         * here.
         */
        public String getLast(String key) {
            List list = (List)values.get(key);
            return list == null ? null : (String)list.get(list.size() - 1);
        }

        /**
         * Returns the stored list itself for known keys, so changes to it change these attributes.
         */
        public List getAll(String key) {
            List list = (List)values.get(key);
            return list == null ? Collections.emptyList() : list;
        }

        public void add(String key, String value) {
            List list = (List)values.get(key);
            if (list == null) {
                list = new ArrayList();
                values.put(key, list);
            }
            list.add(value);
        }
    }

    /**
     * Text before any key becomes the key; with a key set but nothing buffered it waits, so "a= b"
     * still yields a paired with b.
     */
    private void commitPending() {
        if (this.key == null) {
            this.bufferToKey();
        } else if (this.buffer.length() > 0) {
            this.commitPair();
        }
    }

    private void bufferToKey() {
        if (this.buffer.length() > 0) {
            this.key = this.buffer.toString();
            this.buffer.setLength(0);
        }
    }

    /**
     * For example "[b]"News"[/b]" loses its tags, then its quotes, giving News; ", News" gives
     * News once leading commas and spaces are skipped.
     */
    private static String cleanValue(String rawName) {
        String cleaned = tagPattern.matcher(rawName).replaceAll("").trim();
        if (cleaned.length() > 1 && cleaned.charAt(0) == '"' && cleaned.charAt(cleaned.length() - 1) == '"') {
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }

        for (int i = 0; i < cleaned.length(); ++i) {
            char c = cleaned.charAt(i);
            if (c != ',' && c != ' ') {
                return cleaned.substring(i);
            }
        }

        return cleaned;
    }

    /**
     * Also runs on a closing quote with an empty buffer, so a="" stores an empty string for a.
     */
    private void commitPair() {
        this.value = buffer.toString();
        attributes.add(key, value);

        key = null;
        value = null;
        buffer.setLength(0);
    }

    /**
     * The line must be non-empty, since its last character is read first. With tvg-id="x",News "A,
     * B" the comma before News is chosen, not the one inside the quotes; a line with no comma
     * gives null.
     */
    public ParsedLine parseLine(String line) {
        int commaIndex = -1;
        // For a quoted name, use the last comma before its opening quote
        if (line.charAt(line.length() - 1) == '"') {
            for (int i = line.length() - 2; i >= 0; --i) {
                if (line.charAt(i) == '"') {
                    commaIndex = line.lastIndexOf(',', i);
                    break;
                }
            }
        }
        if (commaIndex == -1) {
            commaIndex = line.lastIndexOf(',');
        }

        if (commaIndex != -1) {
            String name = cleanValue(line.substring(commaIndex + 1));
            Attributes attributes = parseAttributes(line.substring(0, commaIndex));
            return new ParsedLine(name, attributes);
        } else {
            return null;
        }
    }

    public Attributes parseAttributes(String attributesString) {
        attributes = new Attributes();
        this.key = null;
        this.value = null;
        this.name = null;
        this.buffer.setLength(0);
        char quote = '\0';

        for (int i = 0; i < attributesString.length(); i++) {
            final char ch = attributesString.charAt(i);

            // A quote opens a value only when none is open, and only the same character closes it,
            // so ' inside "..." is kept as text.
            if ((ch == '"' || ch == '\'')) {
                if (quote == '\0') {
                    quote = ch;
                    continue;
                } else if (quote == ch) {
                    commitPair();
                    quote = '\0';
                    continue;
                }
            }

            if (quote == '\0') {
                if (ch == '=') {
                    bufferToKey();
                    continue;
                } else if (ch == ' ') {
                    commitPending();
                    continue;
                }
            }

            buffer.append(ch);
        }

        // Commits an unquoted trailing value such as the b in a=b.
        this.commitPending();

        return new ParsedLine(name, this.attributes).getAttributes();
    }

    public static class ParsedLine {
        private final Attributes attributes;
        private final String name;

        ParsedLine(String name, Attributes attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        public Attributes getAttributes() {
            return this.attributes;
        }

        public String getName() {
            return this.name;
        }
    }
}
