/*
 * Shows the player's channel list and keeps a second loader that maps channel numbers to list
 * rows, so that the adapter can select a channel by number. The position query is built from the
 * same playlist, page and filter as the list itself, and restartLoader reloads both together.
 * Tapping an item opens its settings and keeps the item marked until the shared ProgramViewModel
 * moves to another item. The previous and next actions ask the App for the adjacent channel and
 * start playing it through ChannelsConsumer.
 */
package ru.bellevio.android.iptv.common.player.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.ListChannelsFragment;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.ProgramViewModel;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelCursor;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;

public class ChannelsFragment extends ListChannelsFragment {

    /**
     * Channel number to select once the adapter is ready; -1 means none.
     */
    private int initialPosition = -1;
    @Deprecated
    private final LoaderManager.LoaderCallbacks loaderCallbacks = new LoaderCallbacksImpl();
    private ProgramViewModel viewModel;

    /**
     * The position map must follow every list reload, otherwise number lookups would point at rows
     * of the old query.
     */
    @Override
    protected void restartLoader() {
        super.restartLoader();
        getLoaderManager().restartLoader(1123, null, loaderCallbacks);
    }

    @Override
    protected ListChannelsAdapter createAdapter() {

        // The epg flag comes from a preference, and the last argument enables channel numbers.
        ChannelCursorAdapter adapter = new ChannelCursorAdapter(getActivity(),
                getPreferences().isKartinaTvIntegrationEnabled(), getPage(),
                true);

        adapter.setClickListener(new ChannelsRecyclerAdapter.ItemListener() {

            // Clears the view's selected state, and stops observing, as soon as the program window
            // is missing or belongs to a different item id.
            private void observeSelection(int position, View view) {

                final long itemId = adapter.getItemId(position);
                // Observed with the fragment as lifecycle owner, so the observer is also removed
                // when the fragment is destroyed.
                viewModel.liveData.observe(ChannelsFragment.this, new Observer<ProgramViewModel.ProgramWindow>() {
                    @Override
                    public void onChanged(@Nullable ProgramViewModel.ProgramWindow window) {
                        if (window == null || itemId != window.endTime) {
                            view.setSelected(false);
                            viewModel.liveData.removeObserver(this);
                        }
                    }
                });
            }

            // Selection is set before observing; if the window already names another item, the
            // first delivered value clears it again.
            @Override
            public void onItemClick(int position, View view) {
                openChannelSettings(position);
                view.setSelected(true);
                observeSelection(position, view);
            }

            // Consumes the long click only when the current program window belongs to this item,
            // and then starts watching for it to change.
            @Override
            public boolean onItemLongClick(Cursor cursor, View view) {
                int position = cursor.getPosition();
                final long itemId = adapter.getItemId(position);
                ProgramViewModel.ProgramWindow value = viewModel.liveData.getValue();
                boolean longClicked = value != null && value.endTime == itemId;

                if (longClicked) {
                    observeSelection(position, view);
                }
                return longClicked;
            }
        });
        return adapter;
    }

    @Override
    public ChannelCursorAdapter getAdapter() {
        return (ChannelCursorAdapter) super.getAdapter();
    }

    /**
     * Only the id and channel number are needed to build the number-to-row map.
     */
    private static final String[] PROJECTION = new String[]{"_id", "number"};

    /**
     * Background loader that produces and caches a SparseIntArray from channel number to row
     * index.
     */
    private static class PositionLoader extends AsyncTaskLoader {

        private SparseIntArray positions;
        private final lib.iptv.data.provider.query.SelectionBuilder selectionArgs;

        public PositionLoader(Context context, lib.iptv.data.provider.query.SelectionBuilder selectionArgs) {
            super(context);
            this.selectionArgs = selectionArgs;
        }

        /**
         * Hands back the cached map at once, then reloads only when the content changed or nothing
         * is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (positions != null) {
                deliverResult(positions);
            }

            if (takeContentChanged() || positions == null) {
                forceLoad();
            }
        }

        /**
         * For example, rows numbered 5, 7 and 9 give {5→0, 7→1, 9→2}.
         */
        @Override
        public Object loadInBackground() {

            try (Cursor cursor = ContentResolverCompat.query(getContext().getContentResolver(),
                    ProviderContract.getUris().channelsUri(), PROJECTION, selectionArgs.getSelection(),
                    selectionArgs.getSelectionArgs(), selectionArgs.getSortOrder(), null)) {
                if (cursor != null) {
                    // Throws IllegalArgumentException when the query result has no number column.
                    int numberIdx = cursor.getColumnIndexOrThrow("number");
                    final SparseIntArray data = new SparseIntArray(cursor.getCount());

                    // When two rows share a number, the later row's index replaces the earlier
                    // one.
                    for (int i = 0; i < cursor.getCount(); ++i) {
                        if (cursor.moveToPosition(i)) {
                            data.put(cursor.getInt(numberIdx), cursor.getPosition());
                        }
                    }
                    positions = data;
                }
            }
            // A null cursor leaves the previous map, or null, as the result.
            return this.positions;
        }

        /**
         * Drops the cache so that the next start runs a fresh query.
         */
        @Override
        protected void onReset() {

            super.onReset();
            cancelLoad();
            positions = null;
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Entry point for ChannelsConsumer: starts playback of the given channel in this fragment.
     */
    public static void applyItem(ChannelsFragment fragment, ChannelOptions channel) {
        fragment.startPlayback(channel);
    }

    public int getInitialPosition() {
        return initialPosition;
    }

    /**
     * Direction true asks for the next channel and false for the previous one.
     */
    public void nextChannel() {
        App.getInstance().loadAdjacentChannel(true, new ChannelsConsumer(this));
    }

    public void previousChannel() {
        App.getInstance().loadAdjacentChannel(false, new ChannelsConsumer(this));
    }

    /**
     * Without an adapter only the field is stored; onActivityCreated applies it later.
     */
    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
        if (getAdapter() != null) {
            getAdapter().selectPosition(initialPosition);
        }
    }

    /**
     * Any stored number is handed to the adapter, which holds it as pending until the cursor and
     * map are loaded.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (initialPosition >= 0) {
            getAdapter().selectPosition(initialPosition);
        }
        // The ViewModel is scoped to the activity, so it shares the program window with other
        // users of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(ProgramViewModel.class);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Activity activity = requireActivity();
        Bundle args = getArguments();
        // True when the fragment was opened without an explicit playlist.
        boolean initialPlaylist = args == null || !args.containsKey("playlist_id");

        // Unless the preference shows all content, the playlist and page are taken from the play
        // command in the launch intent, before super.onCreate runs.
        if (initialPlaylist && !AppPreferences.getInstance(activity).isChannelListContentAll()) {
            PlayCommand command = PlayCommand.parseIntent(activity.getIntent());

            if (command != null) {
                ChannelOptions channel = command.getChannelOptions();

                setPlaylistArguments(channel.getPlaylistId(), channel.getPage(), false);
            }
        }

        super.onCreate(savedInstanceState);

        // A fresh start lets the first selection scroll; after recreation from saved state the
        // first selection does not scroll.
        getAdapter().setAutoScroll(savedInstanceState == null);
        setHasOptionsMenu(false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader 1123. restartLoader replaces it.
        getLoaderManager().initLoader(1123, null, loaderCallbacks);
    }

    /**
     * Connects the position loader to the adapter's number-to-row map.
     */
    private class LoaderCallbacksImpl implements LoaderManager.LoaderCallbacks {

        @NonNull
        @Override
        public Loader onCreateLoader(int id, Bundle args) {

            // Uses the list's own query parameters, so map indices line up with cursor rows.
            lib.iptv.data.provider.query.SelectionBuilder selection =
                    ChannelCursor.createQuery(getContext(), getPlaylistId(), getPage(),
                            getFilterText(), null);

            return new PositionLoader(requireContext(), selection);
        }

        /**
         * A null result becomes the sentinel, which the adapter treats as no data, so selections
         * stay pending.
         */
        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            final SparseIntArray positions = (SparseIntArray) data;
            getAdapter().setPositionMap(positions != null ? positions : ChannelCursorAdapter.EMPTY_POSITIONS);
        }

        /**
         * Resetting the map to the sentinel stops lookups against a released result.
         */
        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            getAdapter().setPositionMap(ChannelCursorAdapter.EMPTY_POSITIONS);
        }
    }
}
