/*
 * Builds the channel query for a page and reads channel rows back from its result. createQuery
 * sets the filter conditions, sort order and column list on a SelectionBuilder. The constructor
 * then resolves column positions once against the returned cursor. createChannel and the per-field
 * getters read the current row through those positions, and createChannel fills empty per-channel
 * player settings from app preferences. The recordings page is handled differently at both ends:
 * its query adds aliased name and url columns, and the constructor reads those in place of the
 * plain ones.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.firebase.crashlytics.h.j.l0;

import java.io.Closeable;
import java.util.Arrays;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import lib.iptv.data.provider.query.SelectionBuilder;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.SortKeys;

public class ChannelCursor implements Closeable {

    /**
     * Base column list for every page. The recordings page appends two aliased columns, so the
     * constructor's lookups for that page depend on this list and createQuery staying in step.
     */
    private static final String[] projection = {
            "_id",
            "playlist_id",
            "url",
            "number",
            "name",
            "http_user_agent",
            "logo",
            "category",
            "tvg_id",
            "tvg_name",
            "tvg_shift",
            "favorite",
            "parental_control",
            "sort_id",
            "codec",
            "chromecast_codec",
            "aspect_ratio",
            "scale",
            "audio_track",
            "subtitles_track",
            "catchup_type",
            "catchup_template",
            "catchup_days",
            "category_parental_control",
            "favorite_id"};

    /**
     * Column positions set once in the constructor. They stay 0 when no cursor was given. The
     * getters below also apply them to whatever cursor they are passed.
     */
    private int idIndex;
    private int playlistIdIndex;
    private int urlIndex;
    private int numberIndex;
    private int nameIndex;
    private int userAgentIndex;
    private int logoIndex;
    private int parentalControlIndex;
    private int tvgIdIndex;
    private int tvgNameIndex;
    private int tvgShiftIndex;
    private int codecIndex;
    private int chromecastCodecIndex;
    private int aspectRatioIndex;
    private int scaleIndex;
    private int audioTrackIndex;
    private int subtitlesTrackIndex;
    private int categoryParentalControlIndex;
    private final Page page;
    private final Cursor cursor;
    private final Context context;

    // Can be null
    public ChannelCursor(Context context, @Nullable Cursor cursor, @NonNull Page page) {
        this.context = context;
        this.cursor = cursor;
        this.page = page;

        // With a null cursor, construction ends here with every index at 0. moveToFirst and close
        // allow for this, but createChannel and the getters expect a real cursor.
        if (cursor == null)
            return;

        // The getColumnIndexOrThrow lookups throw IllegalArgumentException when a column is
        // missing, so a cursor built from a different column list fails here rather than on a
        // later read.
        idIndex = cursor.getColumnIndexOrThrow("_id");
        playlistIdIndex = cursor.getColumnIndexOrThrow("playlist_id");
        // The recordings page reads the aliased url and name columns.
        if (page.equals(Page.recordings())) {
            urlIndex = cursor.getColumnIndexOrThrow("channel_url");
            nameIndex = cursor.getColumnIndexOrThrow("channel_name");
        } else {
            urlIndex = cursor.getColumnIndexOrThrow("url");
            nameIndex = cursor.getColumnIndexOrThrow("name");
        }
        numberIndex = cursor.getColumnIndexOrThrow("number");
        logoIndex = cursor.getColumnIndexOrThrow("logo");
        // Only parental_control and http_user_agent use getColumnIndex. It returns -1 instead of
        // throwing when the column is absent.
        parentalControlIndex = cursor.getColumnIndex("parental_control");
        userAgentIndex = cursor.getColumnIndex("http_user_agent");
        tvgIdIndex = cursor.getColumnIndexOrThrow("tvg_id");
        tvgNameIndex = cursor.getColumnIndexOrThrow("tvg_name");
        tvgShiftIndex = cursor.getColumnIndexOrThrow("tvg_shift");
        codecIndex = cursor.getColumnIndexOrThrow("codec");
        chromecastCodecIndex = cursor.getColumnIndexOrThrow("chromecast_codec");
        aspectRatioIndex = cursor.getColumnIndexOrThrow("aspect_ratio");
        scaleIndex = cursor.getColumnIndexOrThrow("scale");
        audioTrackIndex = cursor.getColumnIndexOrThrow("audio_track");
        subtitlesTrackIndex = cursor.getColumnIndexOrThrow("subtitles_track");
        categoryParentalControlIndex = cursor.getColumnIndexOrThrow("category_parental_control");
    }

    /**
     * Builds a selection for a page in three steps: conditions, then order, then columns. When a
     * consumer is given, it receives the finished builder last, so it can change or extend any of
     * these before the builder is returned.
     */
    public static SelectionBuilder createQuery(Context context, long curPlistId, Page page, String textFilter, Consumer consumer) {
        AppPreferences preferences = AppPreferences.getInstance(context);

        SelectionBuilder builder = new SelectionBuilder();

        // Cases 0, 3 and 4 filter the current playlist to favorites, a category named by the page,
        // or recent rows. Case 5 drops the playlist filter and keeps rows with recordings. Any
        // other value keeps just the playlist filter.
        switch (l0.j(page.getKind())) {
            case 0:
                builder.addCondition("playlist_id=?", String.valueOf(curPlistId));
                builder.addCondition("favorite=?", "1");
                break;
            case 3:
                builder.addCondition("playlist_id=?", String.valueOf(curPlistId));
                builder.addCondition("category=?", page.getName());
                break;
            case 4:
                builder.addCondition("playlist_id=?", String.valueOf(curPlistId));
                builder.addCondition("recent>?", "0");
                break;
            case 5:
                // This is the only branch without a playlist_id condition, so its rows can come
                // from any playlist.
                builder.addCondition("recordings_count>?", "0");
                break;
            default:
                builder.addCondition("playlist_id=?", String.valueOf(curPlistId));
                break;
        }
        // Locked rows are filtered out only when both settings are on: hiding locked channels and
        // an enabled PIN. With either one off, locked rows stay in the result, and createChannel
        // flags them instead.
        if (preferences.isHideParentalLockChannels() && ParentalControlSettings.pinCodeSettings(context).isEnabled()) {
            // "IS NOT" rather than "!=" keeps rows whose flag is NULL, because in SQL "NULL != 1"
            // is not true and would drop them.
            builder.addCondition("parental_control IS NOT ?", "1");
            builder.addCondition("category_parental_control IS NOT ?", "1");
        }

        if (!TextUtils.isEmpty(textFilter)) {
            // The filter text is matched in its sort-key form against normalized_name, wrapped in
            // "*" on both sides so it matches anywhere in the name. If the sort key comes out
            // empty, no name condition is added at all.
            String glob = SortKeys.toSortKey(textFilter);
            if (!TextUtils.isEmpty(glob)) {
                builder.addCondition("channels.normalized_name GLOB ?", "*" + glob + "*");
            }
        }

        // The sort mode is chosen for favorites when the page is a favorites page or when the
        // current playlist id is a favorites playlist.
        String order = preferences.getChannelsSortMode(page.isFavorites() || IptvUtils.isFavoritesPlaylistId(curPlistId)).getOrderByClause();
        if (page.isRecent()) {
            // The limit rides on the order clause. For an order clause "X", the result is "recent
            // DESC,X LIMIT 20", which keeps the 20 most recent rows.
            order = "recent DESC," + order + " LIMIT 20";
        }
        builder.setOrder(order);

        String[] cols = projection;
        // The recordings page gets the 25 base columns plus channel_name and channel_url, so 27 in
        // all. They are copied into a new array, which leaves the shared static projection
        // unchanged.
        if (page.equals(Page.recordings())) {
            String[] aliased = {"channel_name", "channel_url"};
            String[] joined = Arrays.copyOf(cols, cols.length + aliased.length);
            System.arraycopy(aliased, 0, joined, cols.length, aliased.length);
            cols = joined;
        }

        builder.setColumns(cols);
        if (consumer != null) {
            consumer.accept(builder);
        }
        return builder;
    }

    /**
     * Builds options for the current row, tagged with the page given at construction.
     */
    public ChannelOptions getChannel() {
        return createChannel(page);
    }

    /**
     * Reads the row the cursor is on, so the caller must move it to a valid position first. Empty
     * per-channel settings fall back as follows: codec and aspect ratio to app preferences,
     * chromecast codec to AUTO, scale to 100, and both tracks to -1.
     */
    public ChannelOptions createChannel(Page page) {
        Cursor cursor = this.cursor;

        String url = cursor.getString(urlIndex);
        String userAgent = cursor.getString(userAgentIndex);
        // A NULL user agent in the row means the app-wide user agent from preferences is used.
        if (userAgent == null)
            userAgent = AppPreferences.getInstance(context).getUserAgent();

        String tvgId = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
        String tvgName = cursor.getString(tvgNameIndex);
        int tvgShift = cursor.getInt(tvgShiftIndex);

        // A NULL playlist id becomes -1. It is read with getInt, so the value passes through int
        // before widening to long.
        long playlistId = cursor.isNull(playlistIdIndex) ? -1 : cursor.getInt(playlistIdIndex);
        long channelId = cursor.getLong(idIndex);
        String name = cursor.getString(nameIndex);
        int number = cursor.getInt(numberIndex);
        int position = cursor.getPosition();
        String logo = cursor.getString(logoIndex);
        // The lock applies only while the PIN is enabled. Then either the channel's own flag or
        // its category's flag is enough to set it.
        boolean parentalControl = ParentalControlSettings.pinCodeSettings(context).isEnabled() && (isParentalControl(cursor) || isCategoryLocked(cursor));

        PlayerSettings.CodecMode codec = !cursor.isNull(codecIndex)
                ? PlayerSettings.CodecMode.fromValue(cursor.getInt(codecIndex))
                : AppPreferences.getInstance(context).getVideoDecoderMode();
        PlayerSettings.CodecMode chromecastCodec = !cursor.isNull(chromecastCodecIndex)
                ? PlayerSettings.CodecMode.fromValue(cursor.getInt(chromecastCodecIndex))
                : PlayerSettings.CodecMode.AUTO;
        PlayerSettings.AspectRatio aspectRatio = !cursor.isNull(aspectRatioIndex)
                ? PlayerSettings.AspectRatio.fromValue(cursor.getInt(aspectRatioIndex))
                : AppPreferences.getInstance(context).getDefaultAspectRatio();
        int scale = !cursor.isNull(scaleIndex) ? cursor.getInt(scaleIndex) : 100;
        int audioTrack = !cursor.isNull(audioTrackIndex) ? cursor.getInt(audioTrackIndex) : -1;
        int subtitlesTrack = !cursor.isNull(subtitlesTrackIndex) ? cursor.getInt(subtitlesTrackIndex) : -1;

        PlayerSettings playerSettings = new PlayerSettings(
                codec, chromecastCodec, aspectRatio, scale, audioTrack, subtitlesTrack);

        // The catchup columns are looked up on each call rather than cached. Catchup settings stay
        // null unless catchup_type holds a value; when it does, the template and the day count are
        // read alongside it.
        int catchupTypeColumn = cursor.getColumnIndexOrThrow("catchup_type");

        CatchupSettings catchupSettings = null;
        if (!cursor.isNull(catchupTypeColumn)) {
            CatchupType catchupType = CatchupType.fromCode(cursor.getInt(catchupTypeColumn));
            String catchupTemplate = cursor.getString(cursor.getColumnIndexOrThrow("catchup_template"));
            int catchupDays = cursor.getInt(cursor.getColumnIndexOrThrow("catchup_days"));

            catchupSettings = new CatchupSettings(catchupType, catchupTemplate, catchupDays);
        }

        return new ChannelOptions(
                playlistId, channelId, url, url, page, name, number, position,
                tvgId, tvgName, tvgShift, logo, userAgent, null, parentalControl,
                playerSettings, catchupSettings, null);
    }

    @Override
    public void close() {
        // A null cursor is allowed here, so closing after construction with no cursor does
        // nothing.
        if (cursor != null)
            cursor.close();
    }

    /**
     * These getters read from the cursor they are passed, using positions resolved on this
     * instance's cursor. The passed cursor must therefore share the same column layout.
     */
    public String getLogo(Cursor cursor) { return cursor.getString(logoIndex); }

    public String getName(Cursor cursor) { return cursor.getString(nameIndex); }

    public int getNumber(Cursor cursor) { return cursor.getInt(numberIndex); }

    public int getPlaylistId(Cursor cursor) {
        // Returns -1 for a NULL playlist id, the same as createChannel.
        return cursor.isNull(playlistIdIndex) ? -1 : cursor.getInt(playlistIdIndex);
    }

    public String getTvgId(Cursor cursor) {
        return cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
    }

    public String getTvgName(Cursor cursor) {
        return cursor.getString(tvgNameIndex);
    }

    public int getTvgShift(Cursor cursor) {
        return cursor.getInt(tvgShiftIndex);
    }

    public boolean moveToFirst() {
        // Returns false for a null cursor as well as an empty one, so callers can use it to check
        // for rows.
        return cursor != null && cursor.moveToFirst();
    }

    public String getUrl(Cursor cursor) {
        return cursor.getString(urlIndex);
    }

    public boolean isCategoryLocked(Cursor cursor) {
        // NULL and 0 both mean unlocked; any other number means locked.
        return !cursor.isNull(categoryParentalControlIndex) && cursor.getInt(categoryParentalControlIndex) != 0;
    }

    public boolean isParentalControl(Cursor cursor) {
        return !cursor.isNull(parentalControlIndex) && cursor.getInt(parentalControlIndex) != 0;
    }
}
