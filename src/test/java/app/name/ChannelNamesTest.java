/*
 * Checks that ChannelNames.lookup reduces a decorated channel name to a key of the given table and
 * returns the mapped value, or null when nothing matches.
 */
package app.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ChannelNamesTest {
    @Test
    public void lookupStripsSuffixesBracketsShiftsAndSplitsParts() {
        Map<String, String> table = new HashMap<>();
        table.put("sport", "s");
        table.put("kino", "k");
        table.put("world", "w");
        table.put("первый", "1");

        assertEquals("s", ChannelNames.lookup("sport hd tv [backup] (1080p)", table));
        assertEquals("k", ChannelNames.lookup("kino +2", table));
        assertEquals("w", ChannelNames.lookup("news: world", table));
        assertEquals("1", ChannelNames.lookup("первый канал", table));
        // A shift glued to the name, as in "kino2", is not stripped, and blank input gives null.
        assertNull(ChannelNames.lookup("kino2", table));
        assertNull(ChannelNames.lookup("  ", table));
    }
}
