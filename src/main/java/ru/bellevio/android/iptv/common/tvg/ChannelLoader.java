/*
 * Loads one channel row by id off the main thread and turns it into a ChannelData.
 * loadInBackground reads the row's number, name and tvg columns, lets the adapter build the
 * ChannelOptions from the same cursor, then builds an M3uChannel from both. The last delivered
 * result is cached in data, so onStartLoading redelivers it instead of querying again; forceLoad
 * runs only while nothing non-null has been delivered.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.core.content.ContentResolverCompat;
import androidx.loader.content.AsyncTaskLoader;

import app.playlist.m3u.M3uChannel;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;

public class ChannelLoader extends AsyncTaskLoader {

    private final static String TAG = ScheduleFragment.class.getSimpleName();
    private final long channelId;
    private ListChannelsAdapter adapter;
    private ChannelData data;

    public ChannelLoader(Context context, long epgId, long channelId, ListChannelsAdapter adapter) {
        super(context);
        this.channelId = channelId;
        this.adapter = adapter;
    }

    /**
     * Caches the result before passing it on, including a null result, so a later start with null
     * data triggers a fresh load.
     */
    @Override
    public void deliverResult(Object data) {
        this.data = (ChannelData) data;
        super.deliverResult(this.data);
    }


    @Override
    public Object loadInBackground() {
        ChannelData result = null;
        Cursor cursor = ContentResolverCompat.query(getContext().getContentResolver(),
                ProviderContract.getUris().channelUri(channelId), null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    final app.playlist.Channel channel;
                    final ChannelOptions channelOptions;

                    int idxNumb = cursor.getColumnIndexOrThrow("number");
                    int numb = cursor.getInt(idxNumb);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    int colTagId = cursor.getColumnIndexOrThrow("tvg_id");
                    // tvg_id is the only column checked for SQL NULL before reading; in that case
                    // the channel gets a null tvg id.
                    String tvgId = cursor.isNull(colTagId) ? null : cursor.getString(colTagId);
                    String tvgName = cursor.getString(cursor.getColumnIndexOrThrow("tvg_name"));
                    int tvgShift = cursor.getInt(cursor.getColumnIndexOrThrow("tvg_shift"));

                    // The adapter is given this cursor before createItem reads it. The finally
                    // block closes the cursor even on the successful return.
                    adapter.swapCursor(cursor);

                    // The ChannelOptions built here supplies the icon id, database URL and
                    // parental-control flag used for the M3uChannel below.
                    channelOptions = adapter.createItem(Page.categories(), cursor);
                    app.playlist.Channel c = new M3uChannel(
                            numb,
                            name,
                            channelOptions.getIconId(),
                            null,
                            tvgId,
                            tvgName,
                            tvgShift,
                            channelOptions.getDbUrl(),
                            channelOptions.isParentalControl(),
                            CatchupUtils.fromCursor(cursor));
                    channel = c;
                    result = new ChannelData(channel, channelOptions);
                    return result;
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            } finally {
                cursor.close();
            }
        }

        // Reached when the cursor is null, has no rows or reading it failed; the caller then gets
        // null.
        Log.w(TAG, "Can't get channel by id " + channelId);

        return result;
    }

    @Override
    protected void onReset() {
        // Drops the adapter reference once the loader is reset, so the loader stops holding it.
        adapter = null;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }


}
