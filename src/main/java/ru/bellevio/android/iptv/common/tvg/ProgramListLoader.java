/*
 * Drives a two-step load of one channel's schedule: this class is the callbacks of a
 * ChannelLoader, and once a channel arrives CursorCallbacks loads its program cursor. loadState
 * tracks how far the load has got, and reloadPending marks that the EPG changed or no import is
 * unfinished. UpdateObserver listens to EPG update notifications and the import status LiveData,
 * then restarts the channel load or calls onDataReady through reloadIfReady. Subclasses receive
 * results through onDataLoaded, onDataReset and onDataReady.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.crashlytics.h.j.l0;

import epg.cache.EpgCache;
import epg.cache.Program;
import epg.cache.ProgramCursors;
import epg.cache.UpdateNotifier;
import ru.bellevio.android.iptv.common.loader.ImportStatus;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;
import ru.bellevio.android.tvg.provider.contract.TvgContract;

/**
 * Loads a channel and then its programs, reloading them when the EPG is updated.
 */
public abstract class ProgramListLoader implements LoaderManager.LoaderCallbacks {

    /**
     * Queries programs for one EPG channel id ordered by start_time; the id is resolved through
     * the EPG cache in the background and set as the selection argument.
     */
    private static class ProgramCursorLoader extends CursorLoader {
        private final app.playlist.Channel channel;

        ProgramCursorLoader(Context context, app.playlist.Channel channel) {
            super(context, TvgContract.programsUri(), null,
                "channel_id=?", null, "start_time");
            this.channel = channel;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor programs;
            Context context = getContext();
            Long epgChannelId = EpgCache.getInstance(context).getChannelId(channel);
            // A channel unknown to the cache gets an empty ProgramCursor instead of a query;
            // either result goes to withPlaceholders with a placeholder program built from the
            // context.
            if (epgChannelId == null) {
                programs = new ProgramCursor();
            } else {
                setSelectionArgs(new String[]{epgChannelId.toString()});
                programs = super.loadInBackground();
            }

            return ProgramCursors.withPlaceholders(programs, channel, Program.createPlaceholder(context));
        }
    }

    private class CursorCallbacks implements LoaderManager.LoaderCallbacks {
        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // A null or empty program list leaves the state at loaded and keeps listening for EPG
            // updates; a non-empty one stops listening and hands the cursor to the subclass.
            if (cursor == null || cursor.getCount() == 0) {
                loadState = STATE_LOADED;
                reloadIfReady(ProgramListLoader.this);
            } else {
                loadState = STATE_PROGRAMS_LOADED;
                unregisterUpdates(ProgramListLoader.this);
                onDataLoaded(channelData, cursor);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            loadState = STATE_LOADED;
            unregisterUpdates(ProgramListLoader.this);
            onDataReset();
        }

        @NonNull
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new ProgramCursorLoader(context, channelData.getChannel());
        }
    }

    private class UpdateObserver implements UpdateNotifier.UpdateListener, Observer {
        @Override
        public void onUpdate() {
            // Stops listening, marks a reload pending and, only while no programs have been
            // delivered and the fragment is still attached, restarts the channel loader under
            // reloadLoaderId with this class as callbacks.
            unregisterUpdates(ProgramListLoader.this);
            reloadPending = true;
            int state = loadState;
            l0.l(state);
            if ((state == STATE_PLACEHOLDER || state == STATE_LOADED)
                && fragment.getContext() != null) {
                LoaderManager
                    .getInstance(fragment).restartLoader(reloadLoaderId, null,
                ProgramListLoader.this);
            }
        }

        @Override
        public void onChanged(Object o) {
            ImportStatus importStatus = (ImportStatus) o;
            liveData.removeObserver(this);
            // Only the first import status is handled, since the observer removes itself; a status
            // with no unfinished imports counts as a pending reload.
            reloadPending = !importStatus.hasUnfinished();
            if (reloadPending) {
                unregisterUpdates(ProgramListLoader.this);
                reloadIfReady(ProgramListLoader.this);
            }
        }
    }

    /**
     * Updates restart the load only in the placeholder and loaded states; once programs are
     * delivered the state is programs loaded and updates are no longer observed.
     */
    private static final int STATE_NO_CHANNEL = 1;
    private static final int STATE_PLACEHOLDER = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_PROGRAMS_LOADED = 4;
    private int loadState;
    private boolean reloadPending;
    private final CursorCallbacks cursorCallbacks = new CursorCallbacks();
    private final UpdateObserver updateObserver = new UpdateObserver();
    private final Context context;
    private final Fragment fragment;
    private final long epgId;
    private final long channelId;
    private final ListChannelsAdapter adapter;
    private final int loaderId;
    private final int reloadLoaderId;
    private final LiveData liveData;
    private ChannelData channelData;

    /**
     * requireContext and getViewLifecycleOwner throw unless the fragment is attached and its view
     * exists, so this must be built after the view is created; the import status observer lives as
     * long as that view.
     */
    protected ProgramListLoader(Fragment fragment, long epgId, long channelId, ListChannelsAdapter adapter, int loaderId, int reloadLoaderId) {
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.epgId = epgId;
        this.channelId = channelId;
        this.adapter = adapter;
        this.loaderId = loaderId;
        this.reloadLoaderId = reloadLoaderId;
        liveData = TvgImportManager.getInstance(context).getImportStatus();
        liveData.observe(fragment.getViewLifecycleOwner(), updateObserver);
    }

    protected abstract void onDataReset();

    protected abstract void onDataLoaded(ChannelData channelData, Cursor cursor);

    protected abstract void onDataReady();

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        loadState = STATE_NO_CHANNEL;
        reloadPending = false;
        UpdateNotifier.addListener(updateObserver);
        loadState = STATE_PLACEHOLDER;
        return new ChannelLoader(context, epgId, channelId, adapter);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        channelData = (ChannelData) data;
        // With no channel or a detached fragment there is nothing to query; onDataReady fires at
        // once if a reload was already marked pending.
        if (channelData == null || fragment.getContext() == null) {
            loadState = STATE_LOADED;
            if (reloadPending) {
                onDataReady();
            }
        } else {
            LoaderManager
                .getInstance(fragment).restartLoader(loaderId, null, cursorCallbacks);
        }
    }

    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
        // A reset of the channel loader also stops EPG update notifications before the subclass
        // clears its data.
        loadState = STATE_LOADED;
        UpdateNotifier.removeListener(updateObserver);
        onDataReset();
    }

    /**
     * Calls onDataReady only when the load has settled in the loaded state and a reload is
     * pending; any other state leaves the call for later.
     */
    static void reloadIfReady(ProgramListLoader loader) {
        if (loader.loadState == STATE_LOADED && loader.reloadPending) {
            loader.onDataReady();
        }
    }

    static void unregisterUpdates(ProgramListLoader loader) {
        UpdateNotifier.removeListener(loader.updateObserver);
    }
}
