/*
 * Turns an M3U playlist into channels in a single pass. State gathered from tag lines (the last
 * #EXTINF, #EXTGRP and user-agent option) waits until the next non-comment line, which is taken as
 * the stream url. createChannel then combines that state with the header's defaults, and the
 * pending state is cleared. A later #EXTM3U replaces the defaults, while EPG urls keep
 * accumulating.
 */
package app.playlist.m3u;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.name.ChannelFilter;
import app.playlist.ItemSink;
import app.playlist.PlaylistInfo;
import app.util.ParserOptions;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Reads an M3U playlist line by line: the #EXTM3U header (url-tvg / x-tvg-url and default
 * catchup attributes), #EXTINF with its attributes and name, #EXTGRP, #EXTVLCOPT:http-user-agent
 * and the stream url that ends each entry. Every channel goes to the sink's add, then the header
 * info to onItem. A malformed #EXTINF is ignored, so its url becomes a channel named by the url.
 */
public class M3uParser {
    private final ChannelFilter channelFilter;
    private final ParserOptions parserOptions;
    private final M3uLineParser lineParser = new M3uLineParser();

    public M3uParser(ChannelFilter channelFilter, ParserOptions parserOptions) {
        this.channelFilter = channelFilter;
        this.parserOptions = parserOptions;
    }

    /**
     * Throws InvalidFormatException when the first non-empty line is neither #EXTM3U nor
     * #EXTINF, and CancellationException once the parser options report a stop.
     */
    public void parse(BufferedInputStream stream, ItemSink sink) throws IOException {
        // The playlist is always decoded as UTF-8; a byte order mark survives as U+FEFF and is
        // stripped below.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        List<String> epgUrls = new ArrayList<>();
        M3uLineParser.Attributes header = null;
        M3uLineParser.ParsedLine info = null;
        String groupLine = null;
        String userAgentOption = null;
        boolean started = false;
        int count = 0;

        String line;
        while ((line = reader.readLine()) != null) {
            // Checked once per line, so a stop takes effect before the next line is handled.
            if (parserOptions != null && parserOptions.isStopped())
                throw new CancellationException();

            line = line.trim();
            if (!started && !line.isEmpty() && line.charAt(0) == '\uFEFF')
                line = line.substring(1).trim();
            if (line.isEmpty())
                continue;

            // Only the first non-empty line decides whether this is M3U; later unknown lines are
            // skipped.
            if (!started) {
                if (!line.startsWith("#EXTM3U") && !line.startsWith("#EXTINF"))
                    throw new InvalidFormatException("Not an M3U playlist");
                started = true;
            }

            if (line.startsWith("#EXTM3U")) {
                header = lineParser.parseAttributes(line.substring(7).trim());
                // Both attribute names may list several urls separated by commas, and duplicates
                // are dropped in order, so url-tvg="a.xml,b.xml" plus x-tvg-url="b.xml" gives
                // a.xml, b.xml.
                for (String key : new String[]{"url-tvg", "x-tvg-url"}) {
                    for (Object value : header.getAll(key)) {
                        for (String url : ((String) value).split(",")) {
                            url = url.trim();
                            if (!url.isEmpty() && !epgUrls.contains(url))
                                epgUrls.add(url);
                        }
                    }
                }
            } else if (line.startsWith("#EXTINF:")) {
                String rest = line.substring(8);
                // An #EXTINF with nothing after the colon leaves no info, so the next url gets
                // default attributes.
                info = rest.isEmpty() ? null : lineParser.parseLine(rest);
            } else if (line.startsWith("#EXTGRP:")) {
                groupLine = line.substring(8).trim();
            } else if (line.startsWith("#EXTVLCOPT:")) {
                String option = line.substring(11).trim();
                if (option.startsWith("http-user-agent="))
                    userAgentOption = option.substring(16).trim();
            } else if (line.charAt(0) != '#') {
                // count is zero-based here, and the channel number passed on is count+1; clearing
                // the pending tags keeps them from reaching the next channel.
                sink.add(createChannel(count, line, info, groupLine, userAgentOption, header));
                count++;
                info = null;
                groupLine = null;
                userAgentOption = null;
            }
        }

        // Reached for an empty stream or one with only blank lines.
        if (!started)
            throw new InvalidFormatException("Empty playlist");

        final String[] categories = epgUrls.toArray(new String[0]);
        // The EPG urls are handed on after every channel, through getCategories.
        sink.onItem(new PlaylistInfo() {
            @Override
            public String[] getCategories() {
                return categories;
            }
        });
    }

    private M3uChannel createChannel(int index, String uri, M3uLineParser.ParsedLine info, String groupLine,
                                     String userAgentOption, M3uLineParser.Attributes header) {
        M3uLineParser.Attributes attributes = info != null ? info.getAttributes() : new M3uLineParser.Attributes();
        String name = info != null ? info.getName() : null;
        // The name falls back from the #EXTINF title to tvg-name and then to the url itself.
        if (StringUtils.isBlank(name))
            name = attributes.getLast("tvg-name");
        if (StringUtils.isBlank(name))
            name = uri;

        String group = attributes.getLast("group-title");
        // group-title wins over #EXTGRP; the value is split on semicolons and trimmed, so "News;
        // Local;" gives News and Local.
        if (StringUtils.isBlank(group))
            group = groupLine;
        String[] groups = StringUtils.EMPTY;
        if (!StringUtils.isBlank(group)) {
            List<String> list = new ArrayList<>();
            for (String g : group.split(";")) {
                if (!g.trim().isEmpty())
                    list.add(g.trim());
            }
            groups = list.toArray(new String[0]);
        }

        String logo = attributes.getLast("tvg-logo");
        // The filter's icon wins; when it finds none, the raw tvg-logo value is kept, which may be
        // null.
        String icon = channelFilter != null ? channelFilter.getIconUrl(logo, name) : null;
        if (icon == null)
            icon = logo;

        // user-agent wins over http-user-agent, which wins over the #EXTVLCOPT option.
        String userAgent = attributes.getLast("user-agent");
        if (userAgent == null)
            userAgent = attributes.getLast("http-user-agent");
        if (userAgent == null)
            userAgent = userAgentOption;

        // Header catchup values act as defaults; the channel's own type, template and positive day
        // count override them.
        CatchupSettings source = CatchupSettings.merge(readCatchup(header), readCatchup(attributes));

        // A missing or bad tvg-shift counts as 0.
        return new M3uChannel(index + 1, name, icon, groups, attributes.getLast("tvg-id"),
                attributes.getLast("tvg-name"), parseInt(attributes.getLast("tvg-shift"), 0), uri, false,
                userAgent, source);
    }

    /**
     * Null when none of catchup, catchup-source and catchup-days is given. An unknown type
     * reads as AUTODETECT and a bad day count as -1.
     */
    private static CatchupSettings readCatchup(M3uLineParser.Attributes attributes) {
        if (attributes == null)
            return null;
        String type = attributes.getLast("catchup");
        String template = attributes.getLast("catchup-source");
        String days = attributes.getLast("catchup-days");
        // Returning null lets merge take the other side whole.
        if (type == null && template == null && days == null)
            return null;
        CatchupType catchupType = CatchupType.parse(type);
        return new CatchupSettings(catchupType != null ? catchupType : CatchupType.AUTODETECT, template,
                parseInt(days, -1));
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Surrounding spaces are allowed, so " 7 " reads as 7, while "7d" gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
