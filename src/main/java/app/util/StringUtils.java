package app.util;

public final class StringUtils {
    /**
     * Shared zero-length array to return instead of allocating a new one.
     */
    public static final String[] EMPTY = new String[0];

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Turns control characters and non-breaking spaces into spaces, trims and lower-cases (the
     * name tables that ChannelNames.lookup reads are keyed by lower-case names, e.g. "sport" for
     * "Sport TV"); null gives "".
     */
    public static String clean(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(Character.isISOControl(c) || c == '\u00a0' ? ' ' : c);
        }
        return sb.toString().trim().toLowerCase(java.util.Locale.ROOT);
    }
}
