/*
 * Shows recordings in a RecyclerView, read through a CursorLoader from the provider's recordings
 * URI, filtered by the optional channel_name argument and sorted by start_time. The loader
 * callbacks swap each loaded cursor into a ChannelsCursorAdapter. A row tap plays the recording
 * through openChannel. A row's popup menu, and the long-press context menu when the host enables
 * it, share populateContextMenu and handleMenuAction, keyed by item ids 0 to 3. The host activity
 * must implement ChannelPlayer. The fragment registers itself as a preference listener and as the
 * RenameCallback in onCreate, and undoes both in onDestroy.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.dialog.RenameDialog;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsCursorAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.DividerItemDecoration;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedLinearLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;
import lib.iptv.data.provider.query.SelectionBuilder;

/**
 * Lists recordings, optionally limited to one channel.
 */
public class ChannelsFragment extends RecyclerFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        RenameDialog.RenameCallback {

    /**
     * Created once with the fragment, so initLoader in onViewCreated reuses the same callbacks
     * across view recreation.
     */
    private final ChannelsLoaderCallbacks loaderCallbacks = new ChannelsLoaderCallbacks();

    private ChannelsCursorAdapter adapter;

    /**
     * Set in onAttach and used by onViewCreated and openChannel, so both depend on the fragment
     * having been attached first.
     */
    private ChannelPlayer host;
    /**
     * Stays null when no argument was given, which makes the loader select recordings from every
     * channel.
     */
    private String channelName;

    /**
     * Per-row overflow handler. The view's tag must hold the row position as an Integer. The id is
     * read from the adapter at click time and fixed in the ChannelMenuListener, so the popup acts
     * on the row that was clicked even if the list changes while it is open.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            final long id = adapter.getItemId(position);
            final Context context = view.getContext();
            final PopupMenu popup = new PopupMenu(context, view);
            Menu menu = popup.getMenu();
            populateContextMenu(menu);
            popup.setOnMenuItemClickListener(new ChannelMenuListener(ChannelsFragment.this, position, id));
            popup.show();
        }
    };

    /**
     * Shared by the popup and the context menu. The ids match populateContextMenu: 0 plays, 1
     * renames, 2 shares and 3 deletes. Any other id returns false, so onContextItemSelected can
     * hand the item to the superclass.
     */
    final boolean handleMenuAction(final MenuItem item, final int position, final long id) {
        switch (item.getItemId()) {
            case 3: {
                final ChannelDbHelper channelDbHelper = new ChannelDbHelper(requireContext());
                String recordingUrl = channelDbHelper.getRecordingUrl(id);
                if (recordingUrl != null) {
                    new File(recordingUrl.replace("file://", "")).delete();
                }
                return true;
            }
            case 2: {
                adapter.shareRecording(position);
                return true;
            }
            case 1: {
                // The dialog receives the current description as "title" and the row position as
                // "pos". Because this fragment is registered as the RenameCallback, onRename later
                // receives that position and the new name.
                final FragmentManager childFragmentManager = getChildFragmentManager();
                final String recordingName = adapter.getDescriptionAt(position);
                final RenameDialog fragment = new RenameDialog();
                Bundle args = new Bundle();
                args.putString("title", recordingName);
                args.putInt("pos", position);
                fragment.setArguments(args);
                IptvUtils.showDialog(childFragmentManager, fragment);
                return true;
            }
            case 0: {
                openChannel(position);
                return true;
            }
        }
        return false;
    }

    /**
     * Item ids equal their order values, 0 to 3, which are the ids handleMenuAction switches on.
     * All items are in group 0.
     */
    private void populateContextMenu(@NonNull final Menu menu) {
        menu.add(0, 0, 0, R.string.channel_option_play);
        menu.add(0, 1, 1, R.string.menu_option_rename);
        menu.add(0, 2, 2, R.string.menu_option_share);
        menu.add(0, 3, 3, R.string.menu_option_delete);
    }

    @Override
    public void onRename(final int position, final String name) {
        adapter.renameChannel(position, name);
    }

    @Override
    protected void setupRecyclerView(@NonNull RecyclerView recyclerView) {

        // Declares that adapter changes do not change the RecyclerView's own size, so RecyclerView
        // can skip re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);

        Context context = requireContext();

        recyclerView.setLayoutManager(new ImprovedLinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if the activity does not implement ChannelPlayer.
        this.host = (ChannelPlayer) requireActivity();
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // Context menu selections are offered to each fragment in turn. This guard keeps a hidden
        // or off-screen instance from acting on a menu that was opened in another list.
        if (!getUserVisibleHint() || !isVisible() || !getView().isShown()) {
            return false;
        }

        // Relies on ImprovedRecyclerView supplying a PositionContextMenuInfo that carries the row
        // position and id for the long-pressed item.
        final ImprovedRecyclerView.PositionContextMenuInfo info =
                (ImprovedRecyclerView.PositionContextMenuInfo) item.getMenuInfo();

        if (handleMenuAction(item, info.position, info.id)) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get channelName from arguments.
        Bundle args = getArguments();
        if (args != null) {
            // The channel filter is read only from the arguments; a null value leaves the list
            // unfiltered.
            channelName = args.getString("channel_name");
        }

        setHasOptionsMenu(true);

        // Paired with the unregister call in onDestroy. Without it, the preference store would
        // keep calling back into a destroyed fragment.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(this);

        // Makes this fragment the rename callback for dialogs in its scope. It is removed again in
        // onDestroy.
        ScopedObjectRegistry.putForFragment(this, RenameDialog.RenameCallback.class, this);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, ContextMenu.ContextMenuInfo menuInfo) {

        // Without menu info no row is known, so no menu items are added.
        if (menuInfo == null) {
            return;
        }

        populateContextMenu(menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImprovedRecyclerView recyclerView = getRecyclerView();

        recyclerView.setEmptyView(inflater.inflate(R.layout.include_recordings_empty, container, false));
        recyclerView.setLoadingView(inflater.inflate(R.layout.container_progress, container, false));

        // The loading view stays visible until onLoadFinished clears it.
        recyclerView.showLoading();

        return view;
    }

    @Override
    public void onDestroy() {

        ScopedObjectRegistry.removeForFragment(this, RenameDialog.RenameCallback.class);

        PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(this);

        ImprovedRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Detaches the adapter so the RecyclerView no longer refers to it after the fragment
            // is destroyed.
            recyclerView.setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putString("channel_name", channelName);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Switching TV mode rebuilds the options menu. Setting the same adapter again forces every
        // row to be bound anew with the new mode.
        if ("tv_mode".equals(key)) {
            Activity activity = getActivity();
            if (activity != null)
                activity.invalidateOptionsMenu();

            getRecyclerView().setAdapter(adapter);

        } else if ("icons_background".equals(key)) {
            // Setting the adapter again re-binds rows for the new icon background, and the shared
            // icon loader's requests are paused afterwards.
            getRecyclerView().setAdapter(adapter);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                IconLoader.getInstance(activity).pauseRequests();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built here rather than in onCreate because it needs a context and the
        // channel filter, and it is rebuilt each time the view is recreated.
        this.adapter = new ChannelsCursorAdapter(requireContext(), channelName, itemClickListener);

        // A plain row tap plays at once. Returning false from the long-click handler leaves long
        // presses to the context menu registered below.
        this.adapter.setItemClickListener(new ChannelsRecyclerAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, View view) {
                openChannel(position);
            }

            @Override
            public boolean onItemLongClick(Cursor cursor, View view) {
                return false;
            }
        });

        ImprovedRecyclerView recyclerView = getRecyclerView();
        recyclerView.setAdapter(adapter);

        // Long-press menus exist only when the host allows them; otherwise the popup from
        // itemClickListener is the only menu.
        if (host.isContextMenuEnabled()) {
            registerForContextMenu(recyclerView);
        }

        // Loader id 0 either reconnects to an existing loader or creates one through
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * Nothing happens when the adapter has no cursor row at the position or when PlayCommands
     * returns no command. Otherwise the playback request, built for the all-channels page, goes to
     * the host.
     */
    public void openChannel(final int position) {

        ChannelsCursorAdapter adapter = this.adapter;
        Cursor cursor = adapter.getCursorAt(position);
        if (cursor == null) {
            return;
        }

        ChannelOptions options = adapter.buildPlaybackRequest(Page.allChannels(), cursor);
        PlayCommand command = PlayCommands.createPlayCommand(requireContext(),
                getChildFragmentManager(), options);
        if (command != null) {
            host.play(command);
        }
    }

    /**
     * Turns the optional channel filter into a provider query and delivers each result cursor to
     * the adapter.
     */
    private class ChannelsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {

            // The view can be absent when a load starts, so the loading indicator is shown only if
            // the list exists.
            ImprovedRecyclerView recyclerView = ChannelsFragment.this.getRecyclerView();
            if (recyclerView != null) {
                recyclerView.showLoading();
            }

            SelectionBuilder sq = new SelectionBuilder();

            //Select based on channel name.
            if (channelName != null) {
                // The name is bound as a selection argument rather than placed in the SQL text,
                // for example selection "channel_name=?" with the argument "News".
                sq.where("channel_name=?", channelName);
            }

            //Sort by start time.
            sq.orderBy("start_time");

            // A null projection requests all columns. Selection, arguments and sort order all come
            // from the builder.
            return new CursorLoader(requireContext(),
                    ProviderContract.getUris().recordingsUri(),
                    null,
                    sq.getSelection(), sq.getSelectionArgs(), sq.getSortOrder());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

            ImprovedRecyclerView recyclerView = ChannelsFragment.this.getRecyclerView();
            recyclerView.clearLoading();

            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader is reset, so the list stops reading from
            // a cursor the loader no longer provides.
            adapter.changeCursor(null);
        }
    }
}
