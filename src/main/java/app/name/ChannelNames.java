/*
 * Finds a program id for a channel title in a caller-supplied map, trying looser forms of the name
 * until one matches: the cleaned, normalized name with suffixes peeled off one by one, then the
 * name without a trailing " +N" offset, then each part split at colons or slashes.
 */
package app.name;

import app.util.StringUtils;

import java.util.Map;

public class ChannelNames {
    /**
     * Case is left unchanged, e.g. "Channel-One.HD" becomes "Channel One HD".
     */
    public static String normalize(String channelName) {
        return channelName.replace('ё', 'е')
                .replaceAll("[-.@'\"]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static final String[] suffixes = { " tv", " тв", " hd", " channel", " канал" };

    /**
     * Recurses on the name minus the first matching suffix, so "news tv hd" tries "news tv hd",
     * then "news tv", then "news" before returning null.
     */
    private static String lookupStripped(String strippedChannelName, Map lookupTable) {
        String programId = (String)lookupTable.get(strippedChannelName);
        if (programId != null)
            return programId;

        // Try with stripped names
        String shorterName = null;
        for (int i = 0; i < suffixes.length; i++) {
            String s = suffixes[i];
            if (strippedChannelName.endsWith(s)) {
                shorterName = strippedChannelName.substring(0, strippedChannelName.length() - s.length());
                break;
            }
        }

        return shorterName != null ? lookupStripped(shorterName, lookupTable) : null;
    }

    public static String lookup(String channelName, Map lookupTable) {
        if (StringUtils.isBlank(channelName))
            return null;

        // Lazy patterns remove each bracketed group separately, e.g. "Sport (backup) [HD]" ends as
        // "Sport".
        channelName = StringUtils.clean(channelName).replaceAll("\\(.*?\\)", " ")
                .replaceAll("\\[.*?]", " ").trim();

        String strippedChannelName = normalize(channelName);

        String programId = lookupStripped(strippedChannelName, lookupTable);
        if (programId != null) {
            return programId;
        }

        String truncatedChannelName = null;
        boolean anyAdditionalIn = false;
        // Backward scan: "Sport +2" reads "2", then "+" with a space before it, giving "Sport";
        // "Sport+2" or "Sport 2" leave no truncation.
        int i = channelName.length() - 1;
        while (i > 1) {
            char ch = channelName.charAt(i--);
            if (Character.isDigit(ch)) {
                anyAdditionalIn = true;
            } else if (!anyAdditionalIn || !((ch == '+' || ch == '-') &&
                    channelName.charAt(i) == ' '))
            {
                break;
            } else {
                truncatedChannelName = channelName.substring(0, i);
                break;
            }
        }

        if (truncatedChannelName != null) {
            strippedChannelName = normalize(truncatedChannelName);

            programId = lookupStripped(strippedChannelName, lookupTable);
            if (programId != null) {
                return programId;
            }
        }

        // Uses the truncated name if truncation happened; a name without ':' or '/' is retried as
        // one part.
        for (String s : strippedChannelName.split("\\s*[:/]\\s*")) {
            programId = lookupStripped(s, lookupTable);
            if (programId != null)
                return programId;
        }

        return null;
    };

    /**
     * Strips every trailing suffix with no table check, e.g. "news tv hd" becomes "news".
     */
    public static String stripSuffixes(String name) {
        for (int i = 0; i < suffixes.length; i++) {
            if (name.endsWith(suffixes[i])) {
                return stripSuffixes(
                        name.substring(0, name.length() - suffixes[i].length()));
            }
        }
        return name;
    }
}
