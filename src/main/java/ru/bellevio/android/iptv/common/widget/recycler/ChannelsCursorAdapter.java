/*
 * Binds a cursor of recorded programmes to list rows and acts on single rows by position: it
 * builds playback options, shares the recording file, renames the channel, and formats the time
 * range. swapCursor caches the column indexes that every other method reads, so a cursor must be
 * swapped in before rows are bound or any position-based method is called. The position-based
 * methods move the adapter's one shared cursor and then read its current row. Row taps go to the
 * item listener, and taps on each row's context-bar image go to the click listener passed to the
 * constructor.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.TintUtils;
import app.util.StringUtils;

public class ChannelsCursorAdapter extends CursorRecyclerAdapter {

    protected final Context context;

    public static final int TYPE_DEFAULT = 0;

    /**
     * Item type shared by the adapters; read by the long-click listener.
     */
    static int mode = TYPE_DEFAULT;

    /**
     * Shared by every instance; used for the start of a generated range, and for the end when it
     * falls on another day.
     */
    private static final DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.SHORT);
    /**
     * Used for the end of a range when it falls on the same day of the month as the start.
     */
    private static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT
    );
    private final LayoutInflater inflater;
    @NonNull
    private final IconLoader imageLoader;

    private final View.OnClickListener clickListener;
    private ChannelsRecyclerAdapter.ItemListener itemClickListener;

    /**
     * Column positions cached by swapCursor; each holds zero until the first non-null cursor is
     * swapped in.
     */
    private int nameIndex;
    private int urlIndex;

    private int channelNameIndex;
    private int channelUrlIndex;

    private int logoIndex;
    private int startTimeIndex;
    private int endTimeIndex;

    public ChannelsCursorAdapter(
            Context context,
            @Nullable String playlistUrl,
            View.OnClickListener clickListener) {
        super(null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = IconLoader.getInstance(context);
        this.clickListener = clickListener;
    }

    /**
     * Reads the cursor's current row; it does not move the cursor. A non-empty name column wins
     * outright. Otherwise it builds "start - end", and the end drops its date when only the
     * day-of-month values match. For example, 20:00 to 21:30 on the same day gives the medium date
     * with 20:00, then " - 21:30". An end on the next day gets the full date and time.
     */
    private String formatTimeRange(Cursor cursor) {
        String title = cursor.getString(nameIndex);

        if (StringUtils.isEmpty(title)) {
            Date startDate = new Date(cursor.getLong(startTimeIndex));

            title = ChannelsCursorAdapter.dateTimeFormat.format(startDate);

            Date endDate = new Date(cursor.getLong(endTimeIndex));

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);

            // Only the day-of-month fields are compared, so month and year play no part in
            // choosing the shorter format.
            DateFormat dateFormat = startDay
                    == endCalendar.get(Calendar.DAY_OF_MONTH) ?
                    timeFormat : ChannelsCursorAdapter.dateTimeFormat;

            title += " - "
                    + dateFormat.format(endDate);
        }

        return title;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

        RecordingViewHolder holder = (RecordingViewHolder) viewHolder;

        // The title comes from channel_name, and the description is the time range or the
        // programme name.
        String title = cursor.getString(channelNameIndex);
        String description = formatTimeRange(cursor);
        String logo = cursor.getString(logoIndex);

        holder.bindChannel(
                title,
                description,
                logo,
                null,
                imageLoader,
                false);

        // After bindChannel, the description view is forced visible and its text is set to the
        // channel name. This replaces whatever bindChannel put there.
        final TextView descriptionView = holder.descriptionView;
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(title);

        final ImageView cb = holder.itemView.findViewById(R.id.context_bar_image);
        // The adapter position is stored on the context-bar image so the shared click listener can
        // tell which row was tapped.
        cb.setTag(cursor.getPosition());
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are recomputed only for a new non-null cursor. getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the seven columns is missing. A null cursor leaves
        // the old indexes in place.
        if (cursor != null && cursor != getCursor()) {
            channelNameIndex = cursor.getColumnIndexOrThrow("channel_name");
            channelUrlIndex = cursor.getColumnIndexOrThrow("channel_url");
            urlIndex = cursor.getColumnIndexOrThrow("url");
            nameIndex = cursor.getColumnIndexOrThrow("name");
            startTimeIndex = cursor.getColumnIndexOrThrow("start_time");
            endTimeIndex = cursor.getColumnIndexOrThrow("end_time");
            logoIndex = cursor.getColumnIndexOrThrow("logo");
        }
        return super.swapCursor(cursor);
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. The url column
     * is used both as the stream URL and as the channel URL. The channel number is the zero-based
     * cursor position.
     */
    public ChannelOptions buildPlaybackRequest(
            @NonNull Page page,
            @NonNull Cursor cursor) {

        ChannelOptions result;
        String url = cursor.getString(urlIndex);
        String channelUrl = url;
        String channelName = cursor.getString(channelNameIndex);
        int number = cursor.getPosition();
        String logo = cursor.getString(logoIndex);
        // The user agent comes from preferences; there is no referrer and the stream is not marked
        // codec compatible.
        String useragent = AppPreferences.getInstance(context).getUserAgent();
        String referrer = null;
        boolean isCodecCompatible = false;

        // The decoder mode and aspect ratio come from app preferences, while the codec mode and
        // the remaining numeric settings are fixed.
        PlayerSettings playerSettings = new PlayerSettings(
                AppPreferences.getInstance(context).getVideoDecoderMode(),
                PlayerSettings.CodecMode.AUTO,
                AppPreferences.getInstance(context).getDefaultAspectRatio(),
                100,
                -1,
                -1
        );

        result = new ChannelOptions(
                -1L,
                9223372036854775707L,
                url,
                channelUrl,
                page,
                channelName,
                0,
                number,
                null,
                null,
                0,
                logo,
                useragent,
                referrer,
                isCodecCompatible,
                playerSettings,
                null,
                null
        );

        return result;
    }

    /**
     * The position must point to an existing row, because the return value of moveToPosition is
     * not checked before the row is read.
     */
    public String getDescriptionAt(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        return formatTimeRange(cursor);
    }

    /**
     * Does nothing if the position cannot be reached. The rename is keyed by the row's
     * channel_url, and a runnable built from this adapter and the position is passed to the helper
     * as the callback.
     */
    public void renameChannel(int position, String newName) {
        final Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            new ChannelDbHelper(context).renameChannel(
                    cursor.getString(channelUrlIndex),
                    newName,
                    new ItemChangedRunnable(this, position)
            );
        }
    }

    /**
     * Must be set before onCreateViewHolder runs, because each new holder takes the listener
     * current at creation time.
     */
    public void setItemClickListener(ChannelsRecyclerAdapter.ItemListener listener) {
        this.itemClickListener = listener;
    }

    public void shareRecording(int position) {
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            String url = cursor.getString(urlIndex);
            String channelName = cursor.getString(channelNameIndex);

            // The list always holds exactly one path, so the single-item ACTION_SEND branch is the
            // one taken.
            Collection<String> paths = Collections.singletonList(url);
            ArrayList<Uri> uris = new ArrayList<>(paths.size());
            for (String path : paths) {
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider",
                        new File(path.replace("file://", ""))));
            }

            Intent intent;
            if (uris.size() == 1) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, channelName);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, channelName);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // Every share is typed video/mp4, and the chooser is started with no title.
            intent.setType("video/mp4");
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recordings, parent, false);

        RecordingViewHolder
                holder = new RecordingViewHolder(view, null, itemClickListener);

        final View itemView = holder.itemView;
        // A long click is consumed by a no-op listener, yet the row stays long-clickable.
        itemView.setOnClickListener(new ItemClickListener(holder));
        itemView.setOnLongClickListener(NoOpLongClickListener.INSTANCE);
        itemView.setLongClickable(true);

        ImageView cb = view.findViewById(R.id.context_bar_image);
        // Every row's context-bar image shares the one click listener and gets its drawable tinted
        // for the current context.
        cb.setOnClickListener(clickListener);
        cb.setImageDrawable(TintUtils.tintWithContext(cb.getDrawable(), context));

        return holder;
    }

    /**
     * Holds the description view for binding. It tags the row view with the holder itself and
     * gives the row a selectable background; the base holder is built with a null icon.
     */
    protected static class RecordingViewHolder extends ChannelViewHolder implements
            View.OnClickListener {

        private final TextView descriptionView;

        RecordingViewHolder(
                View itemView,
                @Nullable Drawable icon,
                ChannelsRecyclerAdapter.ItemListener itemClickListener) {
            super(itemView, null, itemClickListener);

            descriptionView = itemView.findViewById(R.id.description);
            final TextView progressView = itemView.findViewById(R.id.progress);

            TintUtils.setSelectableBackground(itemView);
            itemView.setTag(this);
        }
    }
}
