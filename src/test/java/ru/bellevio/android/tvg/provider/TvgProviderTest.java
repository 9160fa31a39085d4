/*
 * Exercises the guide content provider through a Robolectric ContentResolver in a single test. The
 * test registers the provider, then inserts a source, a channel with one name and three programs
 * out of start order. It then checks the upcoming and current program queries, checks that
 * deleting the source leaves no programs or channel names, and checks the genre format and parse
 * round trip.
 */
package ru.bellevio.android.tvg.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.tvg.provider.contract.TvgContract;
import ru.bellevio.android.tvg.provider.contract.TvgUris;

/**
 * The guide provider's rules that EpgCache relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvgProviderTest {

    private long insert(ContentResolver r, Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs must alternate String key and value, and every value is stored as its string
            // form. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key
            // throws ClassCastException.
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The row id is read from the last path segment of the URI that insert returns.
        return ContentUris.parseId(r.insert(uri, v));
    }

    private static List<String> titles(Cursor c) {
        List<String> result = new ArrayList<>();
        while (c.moveToNext()) {
            result.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        // Closing here lets callers pass a query result straight in.
        c.close();
        return result;
    }

    @Test
    public void upcomingKeepsFirstProgramPerChannelSourceDeletionCascadesGenresRoundTrip() {
        Robolectric.setupContentProvider(TvgProvider.class, TvgContract.AUTHORITY);
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        long source = insert(r, TvgUris.sourceUrls(), "url", "http://a", "last_modified", 1);
        long channel = insert(r, TvgContract.getChannelsUri(), "string_id", "a", "source_id", source, "last_modified", 1, "logo", "l.png");
        insert(r, TvgContract.getChannelNamesUri(), "name", "A", "channel_id", channel);
        insert(r, TvgContract.getProgramsUri(), "channel_id", channel, "start_time", 30, "end_time", 40, "title", "third");
        insert(r, TvgContract.getProgramsUri(), "channel_id", channel, "start_time", 10, "end_time", 20, "title", "first");
        insert(r, TvgContract.getProgramsUri(), "channel_id", channel, "start_time", 20, "end_time", 30, "title", "second");

        // Starts are 30, 10 and 20, so start_time > 15 keeps 20 and 30. Only "second", the
        // earliest for the one channel, is expected.
        assertEquals(List.of("second"), titles(r.query(TvgUris.upcomingPrograms(),
                new String[]{"channel_id", "title", "logo"}, "start_time > ?", new String[]{"15"}, "start_time")));
        // 12 lies only within 10–20, so "first" is expected, with the logo taken from its channel
        // row.
        try (Cursor c = r.query(TvgUris.currentPrograms(), new String[]{"title", "logo"}, "? BETWEEN start_time AND end_time",
                new String[]{"12"}, null)) {
            c.moveToFirst();
            assertEquals("first", c.getString(0));
            assertEquals("l.png", c.getString(1));
        }

        r.delete(TvgUris.sourceUrls(), "url=?", new String[]{"http://a"});
        // No program was deleted directly, so zero rows here means deleting the source removed
        // them through its channel.
        assertEquals(0, r.query(TvgContract.getProgramsUri(), null, null, null, null).getCount());
        assertEquals(0, r.query(TvgContract.getChannelNamesUri(), null, null, null, null).getCount());
        // An empty genre list formats to null rather than to an empty string.
        assertNull(TvgContract.formatGenres(List.of()));
        assertEquals(List.of("Info", "Daily"), TvgContract.parseGenres(TvgContract.formatGenres(List.of("Info", "Daily"))));
    }
}
