package ru.bellevio.android.iptv.common.icon;

/**
 * Colour for a text such as an EPG genre or a channel name. The same text always gets the same
 * colour of a fixed palette; null or empty text gets the first one.
 */
public enum CategoryColors {
    INSTANCE;

    private static final int[] PALETTE = {
            0xFF607D8B, 0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB,
            0xFF1E88E5, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFF4511E, 0xFF6D4C41
    };

    public int getColor(String text) {
        if (text == null || text.isEmpty()) {
            return PALETTE[0];
        }
        return PALETTE[(text.toLowerCase().hashCode() & 0x7fffffff) % PALETTE.length];
    }
}
