/*
 * Adds EPG data to the channel list adapter. The refresh mode passed to the constructor decides
 * whether a TvgLoader exists: there is none for REFRESH_NONE. In tile mode it also starts a
 * handler loop that rebinds the visible rows every ten seconds while the adapter is attached. A
 * refresh is posted to the RecyclerView. It moves the adapter cursor to each attached holder's
 * position and rebinds that holder with the channel's current program. createItem uses the same
 * loader, when a playlist exists, to attach catch-up options for the program airing now.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.tvg.TvgLoader;
import epg.cache.ProgramCursors;
import app.epg.Channel;
import app.epg.ChannelKey;
import epg.cache.Program;

/**
 * Helper class for rendering channels in a list
 */
public abstract class ChannelsAdapter extends ChannelsRecyclerAdapter
{
	/**
	 * Mode with no EPG
	 */
    protected static final int REFRESH_NONE = 1;
	/**
	 * Mode with EPG for list items
	 */
    protected static final int REFRESH_SMALL = 2;
	/**
	 * Tile mode with periodic EPG refresh
	 */
    protected static final int REFRESH_TILE = 3;

    /**
     * The only message code the handler acts on; removeMessages in onDetachedFromRecyclerView
     * relies on it to stop the loop.
     */
    private static final int MSG_REFRESH_TILE = 1029;

    /**
     * Delay between tile refreshes: 10 000 ms, so 10 seconds.
     */
    private static final int REFRESH_TILE_DELAY_MILLIS = 10_000;

    /**
     * The handler is built without a Looper, so it uses the looper of the thread that constructs
     * the adapter. Each MSG_REFRESH_TILE it handles posts one refresh and queues the next message.
     * The loop keeps going until the pending message is removed on detach.
     */
    private final Handler uiHandler = new Handler(new Handler.Callback()
    {
		@Override
		public boolean handleMessage(@NonNull Message msg)
			{
			if (msg.what == MSG_REFRESH_TILE)
			{
				postRefresh(ChannelsAdapter.this);
				uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_TILE,
					REFRESH_TILE_DELAY_MILLIS);
			}

			// Returns true for every message, which marks it as handled.
			return true;
		}
	});

    /**
     * Null in REFRESH_NONE mode; every EPG method checks for null before using it.
     */
    private final TvgLoader epgLoader;
    private final int refreshMode;

    /**
     * Posts the refresh instead of running it directly, so the rebind runs later on the view's
     * queue. It does nothing while no RecyclerView is held.
     */
    static void postRefresh(ChannelsAdapter channelsAdapter) {
		ViewGroup recyclerView = channelsAdapter.recyclerView;

		if (recyclerView != null) {
			recyclerView.post(channelsAdapter.refreshRunnable);
		}
	}

	/**
	 * Same body as postRefresh, but callable from outside the package.
	 */
	public static void postRefreshNow(ChannelsAdapter channelsAdapter) {
		ViewGroup recyclerView = channelsAdapter.recyclerView;

		if (recyclerView != null) {
			recyclerView.post(channelsAdapter.refreshRunnable);
		}
	}

    /**
     * Rebinds only the rows that are currently laid out, not the whole data set.
     */
    private final Runnable refreshRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            RecyclerView recyclerView = ChannelsAdapter.this.recyclerView;
            if (recyclerView == null)
                return;

            // Removes any other queued copies of this runnable, so several posts made before it
            // runs lead to a single rebind.
            recyclerView.removeCallbacks(refreshRunnable);
			// The loop moves this cursor, which is the adapter's own. It is left at the position
			// of the last holder that was rebound.
			Cursor cursor = ChannelsAdapter.this.getCursor();
            IconLoader channelFavorites = ChannelsAdapter.this.getChannelFavorites();

            for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                View child = recyclerView.getChildAt(i);
                if (child == null)
                    continue;

                // The cast assumes every child holder is a ChannelViewHolder.
                final ChannelViewHolder holder =
                    (ChannelViewHolder)recyclerView.getChildViewHolder(child);
                if (holder == null) {
                    continue;
                }

                // A holder waiting for an adapter update reports NO_POSITION (-1).
                // moveToPosition(-1) returns false, so that holder is skipped until its normal
                // bind.
                if (cursor.moveToPosition(holder.getBindingAdapterPosition())) {
                    CurrentProgram p = getEpgProgram(createChannelInfo(cursor));
                    holder.bindChannelCursor(
                        getChannelName(cursor),
                        getChannelTitle(cursor),
                        p,
                        channelFavorites,
                        cursor);
                }
            }
        }
    };

    ChannelsAdapter(Context context,
	                boolean showNumber,
	                boolean showFolders,
	                Page restricted,
                    int refreshMode)
	{
		super(context, showNumber, restricted);
        this.refreshMode = refreshMode;
		// For example, REFRESH_SMALL creates a loader with true, REFRESH_TILE creates one with
		// false, and REFRESH_NONE leaves the loader null.
		this.epgLoader = (refreshMode == REFRESH_NONE) ?
		    null : TvgLoader.create(context,
					new ViewRefreshRunnable(this),
					refreshMode == REFRESH_SMALL);
	}

	/**
	 * Returns null when there is no loader or the loader has nothing for this channel.
	 */
	public CurrentProgram getEpgProgram(Channel channel)
	{
		return epgLoader != null ? epgLoader.getLoader(channel) : null;
	}

	public void startEpg()
	{
		if (epgLoader != null)
		{
			epgLoader.start();
		}
	}

	public void stopEpg()
	{
		if (epgLoader != null)
		{
			epgLoader.stop();
		}
	}

    /**
     * The EPG icons setting changed: the attached rows are bound again.
     */
    public void updateEpgIcons() {
        postRefreshNow(this);
    }

    /**
     * In this class it has the same effect as stopEpg.
     */
    public void pauseEpg() {
        if (epgLoader != null) {
            epgLoader.stop();
        }
    }

	@NonNull
	@Override
	public ChannelOptions createItem(Page page, Cursor cursor)
	{
		// Starts from the superclass options. The result is only replaced when catch-up options
		// can be built.
		ChannelOptions channelOptions = super.createItem(page, cursor);

        Playlist playlist = App.getInstance().getPlaylist();
        if (playlist != null)
        {
            // The EPG lookup key is built from the name, tvg id, tvg name and tvg shift of the
            // options.
            ChannelKey channel = new ChannelKey(channelOptions.getName(),
                channelOptions.getTvgId(),
                channelOptions.getTvgName(),
                channelOptions.getTvgShift());

            CurrentProgram epgProgram = epgLoader != null ? epgLoader.getLoader(channel) : null;
            // One timestamp is used for the program lookup and for both time arguments to
            // CatchupUtils, so all three refer to the same instant.
            long currentTimeMillis = System.currentTimeMillis();

            Program current =
                ProgramCursors.getProgramAt(
                    epgProgram,
                    playlist,
                    channelOptions,
                    currentTimeMillis,
                    context);

            // With no playlist, no program airing now, or null catch-up options, the options are
            // returned unchanged.
            if (current != null)
            {
                final CatchupOptions catchupOptions =
                    CatchupUtils.fromPlaylist(playlist,
                                              channelOptions,
                                              currentTimeMillis,
                                              currentTimeMillis,
                                              current);
                if (catchupOptions != null)
                    channelOptions = channelOptions.withCatchupOptions(catchupOptions);
            }
        }

		return channelOptions;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		// Only tile mode starts the loop. The first refresh comes ten seconds after attaching.
		if (refreshMode == REFRESH_TILE) {
			uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_TILE, REFRESH_TILE_DELAY_MILLIS);
		}
	}

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (refreshMode == REFRESH_TILE) {
            // Removing the pending message ends the self-rescheduling loop; otherwise it would
            // keep posting refreshes after detach.
            uiHandler.removeMessages(MSG_REFRESH_TILE);
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }
}
