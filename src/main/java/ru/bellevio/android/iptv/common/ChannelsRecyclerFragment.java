/*
 * Shows one page of a playlist's channels in a RecyclerView fed by loader 0, and lets the user
 * play, favorite, lock, move or re-icon channels from a context menu or a multi-select action
 * mode. onAttach wraps the hosting activity as the channel player and registers for preference
 * changes. onCreate reads the arguments and sort mode, onCreateView installs the empty and loading
 * views, and onViewCreated binds the adapter and starts the loader. Changes to the playlist,
 * filter, sort mode or some preferences can restart or force the loader, whose callbacks swap the
 * adapter cursor and notify registered ChannelsListeners. Selection is held only in each row
 * view's selected flag, which getSelectedPositions reads back.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.util.StringUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.parent.AccessGuard;
import ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecorator;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.PreferenceKeys;
import ru.bellevio.android.iptv.common.util.PrefsExpiry;
import ru.bellevio.android.iptv.common.widget.recycler.AdapterCursorPredicate;
import ru.bellevio.android.iptv.common.widget.recycler.FavoritePredicate;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelViewHolder;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.ProtectedPredicate;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;
import ru.bellevio.android.iptv.common.widget.recycler.ManualSortController;

/**
 * Subclasses supply the adapter and view mode. Loader callbacks, menus and selection each call
 * getAdapter separately, so it must keep returning the adapter that onViewCreated attaches to the
 * recycler.
 */
public abstract class ChannelsRecyclerFragment extends RecyclerFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = ChannelsRecyclerFragment.class.getSimpleName();

    private final LoaderCallbacks loaderCallbacks = new LoaderCallbacks();
    private final SelectionCallback selectionCallback = new SelectionCallback();
    private final ActionMode.Callback actionModeCallback = new ActionModeCallback();
    /**
     * Each loader callback iterates over a copy of this list, so a listener may add or remove
     * itself while being notified.
     */
    private final List listeners = new ArrayList<>();
    /**
     * Not null only while multi-select is active. SelectionCallback.accepts sets it and
     * onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    /**
     * After onAttach this holds the parental-control decorator around the activity, so every play,
     * icon and EPG request goes through that decorator.
     */
    private ChannelPlayer channelsHost;
    /**
     * Maps sort menu item ids to sort modes. onOptionsItemSelected looks each item id up here
     * first, and an id with no entry falls through to the other branches.
     */
    private static final SparseArray sortModes = new SparseArray();
    static {
        // Fill a map with the menu elements and the respective sort parameters.
        sortModes.put(R.id.menu_sort_by_manual, AppPreferences.ChannelsSortMode.Manual);
        sortModes.put(R.id.menu_sort_by_number, AppPreferences.ChannelsSortMode.Number);
        sortModes.put(R.id.menu_sort_by_name, AppPreferences.ChannelsSortMode.Name);
        sortModes.put(R.id.menu_sort_by_url, AppPreferences.ChannelsSortMode.Url);
    }


    /**
     * Loaded in onCreate and replaced when a different sort item is chosen; the sort menu's check
     * marks are built from it.
     */
    private AppPreferences.ChannelsSortMode sortMode;
    /**
     * Built in onAttach from the undecorated host and used only to ask for access before changing
     * parental locks.
     */
    private AccessGuard parentControlHelper;
    /**
     * Null until setFilter is first called; after that it is never null and uses an empty string
     * for no filter, which getFilterText turns back into null.
     */
    private String filter;
    /**
     * Overwritten by readArguments when arguments exist, then again by the host's playlist id in
     * onViewCreated.
     */
    private long playlistId = -2;
    private boolean showFavoritesTip;
    /**
     * Null until readArguments runs; without arguments it becomes the categories page.
     */
    private Page page;

    public abstract ChannelsAdapter getAdapter();

    /**
     * Loader callbacks fire onDataLoading when a loader is created, onDataLoaded after the new
     * cursor is in the adapter, and onDataReset after the cursor is removed.
     */
    public interface ChannelsListener {
        void onDataReset();
        void onDataLoaded();
        void onDataLoading();
    }

    /**
     * The holder field records a row that started a drag, so its highlight survives when the drag
     * closes the action mode.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        private RecyclerView.ViewHolder holder;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // When the adapter has a manual-sort controller, starting a drag ends multi-select,
            // because both use the same rows.
            ManualSortController dragHelper = getAdapter().getHeaderHelper();
            if (dragHelper != null) {
                dragHelper.setListener(new ManualSortController.ManualSortListener() {
                    @Override
                    public void onDragStarted(RecyclerView.ViewHolder holder) {
                        // Set before finish so that onDestroyActionMode, which runs from finish,
                        // skips deselecting the dragged row.
                        ActionModeCallback.this.holder = holder;
                        mode.finish();
                    }

                    @Override
                    public void onDragFinished(RecyclerView.ViewHolder holder) {
                        ActionModeCallback.this.holder = null;

                    }
                });
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on every invalidate, so the title shows the current count, e.g. "3" with three
            // rows highlighted.
            List selection = getSelectedPositions(ChannelsRecyclerFragment.this);
            mode.setTitle(String.valueOf(selection.size()));
            // addChannelMenuItems only adds items, so without clearing, each invalidate would
            // append a second copy of every action.
            menu.clear();
            addChannelMenuItems(menu, selection);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            List<Integer> selection = getSelectedPositions(ChannelsRecyclerFragment.this);
            // With nothing selected the click does nothing and the mode stays open.
            if (selection.size() > 0) {
                handleMenuAction(item, selection);
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            RecyclerView recycler = getRecyclerView();
            ChannelsAdapter adapter = getAdapter();
            // Only rows that currently have a view holder can be deselected; a row with no holder
            // is skipped.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder =
                        recycler.findViewHolderForItemId(adapter.getItemId(i));
                if (holder != null && holder != this.holder) {
                    holder.itemView.setSelected(false);
                }
            }
            this.holder = null;
            // Clearing the field lets the next long press start a new action mode.
            ChannelsRecyclerFragment.this.actionMode = null;
        }
    }

    /**
     * accepts starts multi-select with the pressed row highlighted and returns false, so the press
     * still carries on normally. intercept consumes taps only while multi-select is active.
     */
    private class SelectionCallback implements ChannelsRecyclerAdapter.ClickInterceptor {
        @Override
        public boolean accepts(Object object) {
            if (actionMode == null) {
                ((ChannelViewHolder) object).itemView.setSelected(true);
                actionMode = ((AppCompatActivity) requireActivity())
                        .startSupportActionMode(actionModeCallback);
            }
            return false;
        }

        @Override
        public boolean intercept(Object object, View callView) {
            // Each tap toggles the row's highlight and returns true, so the row is not played.
            if (actionMode != null) {
                View view = ((ChannelViewHolder) object).itemView;
                view.setSelected(!view.isSelected());
                // Removing the last highlight ends the mode; otherwise invalidate rebuilds the
                // title and the actions for the new selection.
                if (getSelectedPositions(ChannelsRecyclerFragment.this).isEmpty()) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();
                }
                return true;
            }
            return false;
        }
    }

    private class LoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        @NonNull
        public Loader onCreateLoader(int id, Bundle args) {
            // Copy first, so listeners changing the list during the callback cannot break the
            // loop.
            List listeners = new ArrayList(ChannelsRecyclerFragment.this.listeners);
            for (Iterator i = listeners.iterator(); i.hasNext(); ((ChannelsListener) i.next()).onDataLoading()) {}
            // The recycler may be null here when no view exists, for example when setFilter
            // restarts the loader.
            ImprovedRecyclerView recycler = getRecyclerView();
            if (recycler != null) {
                recycler.showLoading();
            }
            // The loader captures the current playlist, page and filter. A change to any of them
            // takes effect only through restartLoader.
            return getAdapter().createLoader(playlistId, getPage(), filter, null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            // The loader's data is always treated as a Cursor; the loading view is cleared before
            // the cursor reaches the adapter.
            Cursor cursor = (Cursor) data;
            ImprovedRecyclerView recycler = getRecyclerView();
            recycler.clearLoading();
            getAdapter().swapCursor(cursor);
            List listeners = new ArrayList(ChannelsRecyclerFragment.this.listeners);
            for (Iterator i = listeners.iterator(); i.hasNext(); ((ChannelsListener) i.next()).onDataLoaded()) {}
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            // The adapter drops its cursor before listeners hear onDataReset.
            getAdapter().changeCursor(null);
            List listeners = new ArrayList(ChannelsRecyclerFragment.this.listeners);
            for (Iterator i = listeners.iterator(); i.hasNext(); ((ChannelsListener) i.next()).onDataReset()) {
            }
        }
    }

    /**
     * Carries a parental-control change set through the PIN dialog and applies it only on success.
     * The set is written to and read from a Parcel so the listener can be rebuilt from saved
     * state.
     */
    private static class ToggleParentControlListener
            implements PinCodeHelper.PinCodeDialogListener {

        private final ChannelsRecyclerAdapter.ChangeSet selection;

        ToggleParentControlListener(ChannelsRecyclerAdapter.ChangeSet selection) {
            this.selection = selection;
        }

        /**
         * The read order must match writeToParcel: the locked flag as an int, then the name list.
         */
        ToggleParentControlListener(Parcel in) {
            selection = new ChannelsRecyclerAdapter.ChangeSet();
            // The lock flag comes from the int written by writeToParcel: 0 is false and any other
            // value true.
            selection.locked = in.readInt() != 0;
            in.readList(selection.names, null);
        }

        /**
         * Rebuilds listeners through the Parcel constructor, which reads fields in the same order
         * writeToParcel writes them.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return new ToggleParentControlListener(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new ToggleParentControlListener[size];
            }
        };

        /**
         * Each database update is started asynchronously, so the changes may not be stored yet
         * when this method returns.
         */
        public void applyParentControl(Context context) {
            ChannelDbHelper dbHelper = new ChannelDbHelper(context);
            // Every name in the change set gets the same locked value. Then the lock-time expiry is
            // scheduled again.
            for (String channelName : (List<String>) selection.names) {
                dbHelper.setParentalControlAsync(channelName, selection.locked);
            }
            ParentalControlSettings.lockTimeSettings(context).scheduleExpiry();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void onFailed(Object caller) {
            onPinCanceled();
        }

        public void onPinCanceled() {

        }

        @Override
        public void onSuccess(Object caller, Context context) {
            // Uses the context passed in by the caller, not a stored one, so no fragment context
            // is kept inside the Parcelable.
            applyParentControl(context);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(selection.locked ? 1 : 0);
            dest.writeList(selection.names);
        }
    }

    /**
     * True only for the favorites page or the favorites playlist. The result is passed when the
     * sort mode is read and stored, and it decides whether the manual sort item appears.
     */
    private boolean canSortManually() {
        return page.isFavorites() || IptvUtils.isFavoritesPlaylistId(playlistId);
    }

    /**
     * Calls getView, so it must only run while the fragment has a view; a fragment that is
     * attached but hidden then ignores menu events.
     */
    private boolean isShownToUser() {
        return getUserVisibleHint() && isVisible() && getView().isShown();
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Context item selections are offered to each fragment in turn, and returning false lets
        // another fragment handle this one.
        if (!isShownToUser()) {
            return false;
        }

        ImprovedRecyclerView.PositionContextMenuInfo contextMenuInfo =
                (ImprovedRecyclerView.PositionContextMenuInfo) item.getMenuInfo();

        // A context menu always acts on the single long-pressed position.
        if (handleMenuAction(item, Collections.singletonList(contextMenuInfo.position))) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Item ids 0 to 6 are the ones added in onCreateContextMenu and addChannelMenuItems, the same
     * in both menus. Ids 0, 3 and 4 act on the first position only, and 3 and 4 are only offered
     * for a single selection. Unknown ids return false so the caller can pass them on.
     */
    private boolean handleMenuAction(MenuItem item, List positions) {
        switch (item.getItemId()) {
            case 0:
                playChannel((Integer) positions.iterator().next());
                break;
            case 1:
                getAdapter().updateFavorites(positions);
                break;
            case 2:
                // The change set is computed now from the current positions and stored in the
                // listener, which applies it only after access is granted.
                AccessGuard helper = parentControlHelper;
                PrefsExpiry expiry = ParentalControlSettings.lockTimeSettings(getContext());
                helper.requestAccess(expiry,
                        !expiry.isExpired(),
                        new ToggleParentControlListener(
                                getAdapter().computeParentalControlChanges(positions)),
                        false);
                break;
            case 3:
                openChannelSettings((Integer) positions.iterator().next());
                break;
            case 4:
                // Change channel icon
                int position = (Integer) positions.iterator().next();
                ChannelsAdapter adapter = getAdapter();
                // Without a cursor row for the position the icon request is dropped.
                Cursor cursor = adapter.getCursorAt(position);
                if (cursor != null) {
                    // The custom icon is kept by channel name (channel_preferences.logo_uri).
                    channelsHost.changeIcon(adapter.getItemId(position),
                            adapter.getChannelName(cursor));
                }
                break;
            case 5:
                // Set global favorite flag
                ChannelsRecyclerAdapter.GlobalFavoriteRequest favoriteRequest =
                        getAdapter().createFavoriteRequest(positions);
                if (favoriteRequest.isFavorite()) {
                    if (!favoriteRequest.isEmpty()) {
                        FragmentManager fm = getFragmentManager();
                        Bundle args = new Bundle();
                        args.putLongArray("channel_ids", favoriteRequest.getIds());
                        args.putParcelable("request", favoriteRequest);
                        AddToGlobalFavoritesOption dialog = new AddToGlobalFavoritesOption();
                        dialog.setArguments(args);
                        IptvUtils.showDialog(fm, dialog);
                    }
                } else {
                    new ChannelDbHelper(requireContext()).applyFavorites(favoriteRequest);
                }
                break;
            case 6:
                // Move to category
                ChannelsRecyclerAdapter recyclerAdapter = getAdapter();

                // Item ids are collected in selection order. One id of 0 empties the array and
                // stops the loop, e.g. positions 2 and 5 with ids 11 and 0 end with an empty
                // array, so no dialog opens.
                long[] ids = new long[positions.size()];
                int i = 0;
                for (Object cursor_ : positions) {
                    int pos = (Integer) cursor_;
                    long id = recyclerAdapter.getItemId(pos);
                    if (id == 0) {
                        // Global favorites case
                        ids = new long[0];
                        break;
                    } else {
                        ids[i] = id;
                        i++;
                    }
                }

                if (ids.length != 0) {
                    FragmentManager fm = getFragmentManager();
                    Bundle args = new Bundle();
                    args.putLongArray("channel_ids", ids);
                    MoveToCategoryDialog dialog = new MoveToCategoryDialog();
                    dialog.setArguments(args);
                    IptvUtils.showDialog(fm, dialog);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be read first, because canSortManually needs page and playlistId.
        readArguments();
        sortMode = getPreferences().getChannelsSortMode(canSortManually());

        setHasOptionsMenu(true);
    }

    private void readArguments() {
        // Bundle.getLong returns 0 when the key is missing, so arguments without a playlist id set
        // the id to 0.
        Bundle args = getArguments();
        if (args != null) {
            playlistId = args.getLong("playlist_id");
            page = args.getParcelable("page");
            showFavoritesTip = args.getBoolean("show_favorites_tip");
        } else {
            page = Page.categories();
        }
    }

    /**
     * The Play item (id 0) is only in the context menu and never in the multi-select menu; without
     * menu info the menu stays empty.
     */
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu,
                                    @NonNull View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo != null) {
            ImprovedRecyclerView.PositionContextMenuInfo contextMenuInfo =
                    (ImprovedRecyclerView.PositionContextMenuInfo) menuInfo;

            menu.add(0, 0, 0, R.string.channel_option_play);
            addChannelMenuItems(menu, Collections.singletonList(contextMenuInfo.position));
        }
    }

    /**
     * Mode values 1, 2 and 3 match the list, grid and tile values that onOptionsItemSelected
     * stores, so exactly the current mode is checked.
     */
    private void setViewModeItem(MenuItem item, int mode) {
        item.setIcon(com.google.firebase.crashlytics.h.j.l0.H(mode))
                .setChecked(getViewMode() == mode);
    }

    public abstract int getViewMode();

    /**
     * Items are added only when this fragment and its parent are user-visible, the view is shown
     * and no filter text is active, so an inactive or filtered page adds nothing.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Fragment parent = getParentFragment();
        if (getUserVisibleHint()
            && (parent == null || parent.getUserVisibleHint())
            && isShownToUser() && getFilterText() == null) {

            SubMenu view = menu.addSubMenu(R.string.menu_view);
            MenuItemCompat.setShowAsAction(
                    view.getItem()
                            .setIcon(com.google.firebase.crashlytics.h.j.l0.H(getViewMode())),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setViewModeItem(view.add(0, R.id.menu_view_list, 0, R.string.menu_view_list),
                    1);
            setViewModeItem(view.add(0, R.id.menu_view_grid, 0, R.string.menu_view_grid),
                    2);
            setViewModeItem(view.add(0, R.id.menu_view_tile, 0, R.string.menu_view_tile),
                    3);
            // Exclusive checking in group 0 keeps one view mode checked at a time.
            view.setGroupCheckable(0, true, true);

            // The recent page gets no sort menu, only the clear-recent item below.
            if (!page.isRecent()) {
                SubMenu sortMenu = menu.addSubMenu(
                        0, R.id.menu_sort, 1, R.string.menu_sort);
                MenuItemCompat.setShowAsAction(
                        sortMenu.getItem(),
                        MenuItemCompat.SHOW_AS_ACTION_NEVER);

                sortMenu.add(Menu.NONE, R.id.menu_sort_by_number, Menu.NONE,
                        R.string.menu_sort_by_number)
                        .setChecked(sortMode.equals(
                                AppPreferences.ChannelsSortMode.Number));
                sortMenu.add(Menu.NONE, R.id.menu_sort_by_name, Menu.NONE,
                        R.string.menu_sort_by_name)
                        .setChecked(sortMode.equals(
                                AppPreferences.ChannelsSortMode.Name));
                sortMenu.add(Menu.NONE, R.id.menu_sort_by_url, Menu.NONE,
                        R.string.menu_sort_by_url)
                        .setChecked(sortMode.equals(
                                AppPreferences.ChannelsSortMode.Url));

                // The manual sort item is added only where manual sort is allowed, and its label
                // depends on the sort-by-date-added preference.
                if (canSortManually()) {
                    Context context = requireContext();
                    sortMenu.add(Menu.NONE, R.id.menu_sort_by_manual, Menu.NONE,
                            AppPreferences.getInstance(context).isSortByDateAdded()
                                ? R.string.menu_sort_by_date_added
                                : R.string.menu_sort_by_manual)
                            .setChecked(sortMode.equals(
                                    AppPreferences.ChannelsSortMode.Manual));
                }

                // The sort items are checkable as one exclusive group, so one sort item shows as
                // checked.
                sortMenu.setGroupCheckable(Menu.NONE, true, true);
            }

            if (page.isRecent()) {
                menu.add(Menu.NONE, R.id.menu_clear_recent, 2,
                        R.string.menu_clear_recent);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImprovedRecyclerView recycler = getRecyclerView();

        View empty = null;

        int type = page.getKind();
        // Kind 2 under the favorites playlist is treated as kind 1 before the empty-state kind is
        // worked out.
        if (type == 2 && IptvUtils.isFavoritesPlaylistId(playlistId)) {
            // Global favorites.
            type = 1;
        }

        int emptyKind = com.google.firebase.crashlytics.h.j.l0.j(type);
        int viewLayout = 0;

        // Kinds 3, 4 and 5 get a fixed layout, kind 0 gets the favorites layout with its tip, and
        // any other kind gets no empty view.
        switch (emptyKind) {
            case 3:
                viewLayout = R.layout.include_category_empty;
                break;
            case 4:
                viewLayout = R.layout.include_recent_empty;
                break;
            case 5:
                viewLayout = R.layout.include_recordings_empty;
                break;
        }

        if (viewLayout != 0) {
            empty = inflater.inflate(viewLayout, container, false);
        } else if (emptyKind == 0) {
            empty = inflater.inflate(R.layout.include_favorites_empty, container, false);
            TextView descView = empty.findViewById(R.id.tip);
            if (showFavoritesTip) {
                // The tip names the add-to-favorites action using that action's own label string.
                descView.setText(String.format(getString(R.string.favorites_tip),
                        getString(R.string.channel_option_add_to_favorites)));
            } else {
                descView.setVisibility(View.GONE);
            }
        }

        if (empty != null) {
            recycler.setEmptyView(empty);
        }

        View loading = inflater.inflate(R.layout.container_progress, container, false);
        recycler.setLoadingView(loading);
        // The loading view stays visible until onLoadFinished clears it.
        recycler.showLoading();

        // The view's tag is set to the page title.
        view.setTag(page.getTitle(view.getContext()));

        return view;
    }

    @Override
    public void onDestroy() {
        // Removing the adapter stops the recycler from holding it after the fragment is destroyed.
        ImprovedRecyclerView recycler = getRecyclerView();
        if (recycler != null) {
            recycler.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Matches the registration in onAttach, so a detached fragment gets no preference
        // callbacks.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        AppPreferences.ChannelsSortMode mode =
            (AppPreferences.ChannelsSortMode)sortModes.get(itemId);
        if (mode != null) {
            // A new mode is stored and the loader restarted only while an activity exists.
            // Choosing the current mode again does nothing unless it is Manual.
            if (sortMode != mode) {
                sortMode = mode;
                getPreferences().setChannelsSortMode(mode,
                        canSortManually());
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                    restartLoader();
                }
            } else if (mode == AppPreferences.ChannelsSortMode.Manual) {
                // Enter manual sort mode if corresponding menu was again selected.
                getAdapter().updateStickyHeader(true);
            }
        } else if (itemId == R.id.menu_clear_recent) {
            new ChannelDbHelper(requireContext()).clearRecent();
            // Returns the superclass result instead of true after clearing the recent list.
            return super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_view_list) {
            // View modes are only stored here, with the same 1, 2 and 3 values that
            // setViewModeItem checks against.
            getPreferences().setChannelsViewMode(
                    1);
        } else if (itemId == R.id.menu_view_grid) {
            getPreferences().setChannelsViewMode(
                    2);
        } else if (itemId == R.id.menu_view_tile) {
            getPreferences().setChannelsViewMode(
                    3);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected AppPreferences getPreferences() {
        // Uses getContext, which is null once the fragment is detached.
        return AppPreferences.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Numbering may have changed while paused, so it is set again and every row is rebound.
        getAdapter().setNumbered(getPreferences().isShowChannelNumbers());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the playlist id is saved here; the page and tip flag come back from the arguments.
        outState.putLong("playlist_id", playlistId);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getLoader returns null if loader 0 does not exist yet; any exception from forcing the
        // reload is logged and the remaining keys are still checked.
        if ("match_favorites".equals(key) && !isDetached()
            && getFragmentManager() != null)
        {
            try {
                getLoaderManager().getLoader(0).forceLoad();
            } catch (Exception e) {
                Analytics.getInstance().logError(TAG, "forceRestartLoader", e);
            }
        }
        if ("tv_mode".equals(key)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }

            // Setting the adapter again rebinds all rows.
            getRecyclerView().setAdapter(getAdapter());
        } else if (PreferenceKeys.isParentalLockKey(key)) {
            // A parental-lock change restarts the loader so the query runs again.
            restartLoader();
        } else if ("icons_background".equals(key)) {
            getRecyclerView().setAdapter(getAdapter());
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // After reattaching the adapter, icon loading is paused through the activity's
                // IconLoader.
                IconLoader.getInstance(activity).pauseRequests();
            }
        } else if ("epg_icons".equals(key)) {
            getAdapter().updateEpgIcons();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host's playlist id replaces the one from arguments. channelsHost is set in onAttach,
        // which runs before this.
        playlistId = channelsHost.getPlaylistId();

        ChannelsRecyclerAdapter adapter = getAdapter();
        // A tap plays the channel; a long click is never consumed here.
        adapter.setItemListener(new ChannelsRecyclerAdapter.ItemListener() {
            @Override
            public boolean onItemLongClick(Cursor cursor, View view) {
                return false;
            }

            @Override
            public void onItemClick(int position, View view) {
                playChannel(position);
            }
        });
        adapter.setPlayingChannel(channelsHost.getPlayingChannel());

        ImprovedRecyclerView recycler = getRecyclerView();
        recycler.setAdapter(adapter);
        if (channelsHost.isContextMenuEnabled()) {
            registerForContextMenu(recycler);
            // A long press also starts multi-select; the context menu still opens.
            adapter.addInterceptor(selectionCallback);
        }

        // initLoader reuses an existing loader 0 if one exists, and only otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    public String getFilterText() {
        // Maps both null and an empty filter to null.
        return StringUtils.isEmpty(filter) ? null : filter;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A ClassCastException follows if the activity does not implement ChannelPlayer.
        channelsHost = ((ChannelPlayer) requireActivity());
        // The access guard gets the raw host before channelsHost is replaced by the
        // parental-control decorator, so later play requests go through the decorator.
        parentControlHelper = new AccessGuard(channelsHost, context, getParentFragment());
        channelsHost = new ParentalControlChannelPlayDecorator(channelsHost);

        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    protected void openChannelSettings(int position) {
        ChannelsAdapter adapter = getAdapter();
        long id = adapter.getItemId(position);
        // A row with id 0 has no channel settings, so nothing is opened; the EPG view also needs a
        // cursor row.
        if (id != 0) {
            Cursor cursor = adapter.getCursorAt(position);
            if (cursor != null)
                channelsHost.showChannelEpg(id, adapter.getChannelName(cursor),
                        adapter.getChannelUrl(cursor), adapter.getEpgId(cursor));
        }
    }

    /**
     * Returns selected positions in ascending order, counting only rows whose view holder can be
     * found by item id, which needs stable ids. A highlighted row with no holder found is left
     * out.
     */
    static List getSelectedPositions(ChannelsRecyclerFragment fragment) {
        List result = new ArrayList();

        RecyclerView view = fragment.getRecyclerView();
        ChannelsAdapter adapter = fragment.getAdapter();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForItemId(adapter.getItemId(i));
            if (holder != null) {
                boolean selected = holder.itemView.isSelected();
                if (selected) {
                    result.add(i);
                }
            }
        }

        return result;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        // Also leaves manual sort mode, even when no action mode was active.
        getAdapter().updateStickyHeader(false);
    }

    public void playChannel(int position) {
        ChannelsAdapter adapter = getAdapter();
        // Positions without a cursor row are ignored.
        Cursor cursor = adapter.getCursorAt(position);
        if (cursor == null) {
            return;
        }

        // The played item is built with the current page as well as the cursor row.
        startPlayback(adapter.createItem(page, cursor));
    }

    protected final void startPlayback(ChannelOptions channelOptions) {
        Context context = getContext();
        // A detached fragment has no context, so nothing is played.
        if (context == null) return;

        PlayCommand playCommand =
                PlayCommands.createPlayCommand(context, getChildFragmentManager(), channelOptions);
        // PlayCommands.createPlayCommand may return null, and then nothing is played.
        if (playCommand != null) {
            channelsHost.play(playCommand);
        }
    }

    private void addChannelMenuItems(Menu menu, List positions) {
        ChannelsAdapter adapter = getAdapter();
        if (adapter != null) {
            // In the favorites playlist only Move is offered; otherwise the favorite and global
            // favorite actions are offered.
            if (IptvUtils.isFavoritesPlaylistId(playlistId)) {
                menu.add(0, 6, 3, R.string.channel_option_move_to)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                int res;
                int icon;
                int favoriteState = IptvUtils.computeSelectionState(adapter.getCursor(),
                        positions,
                        new FavoritePredicate(adapter));

                // Only a selection state of 3 switches the item to Remove with a filled star; any
                // other state offers Add.
                if (favoriteState != 3) {
                    res = R.string.channel_option_add_to_favorites;
                    icon = R.drawable.ic_star_empty;
                } else {
                    res = R.string.channel_option_remove_from_favorites;
                    icon = R.drawable.ic_star;
                }

                MenuItem item = menu.add(0, 1, 2, res);
                item.setIcon(icon);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                // Global favorites (item 5): the request tells whether the selection is added or
                // removed.
                menu.add(0, 5, 5, adapter.createFavoriteRequest(positions).isFavorite()
                        ? R.string.channel_option_add_to_global_favorites
                        : R.string.channel_option_remove_from_global_favorites)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // Throws if the activity's application object is null, before any lock item is added.
            Objects.requireNonNull(IptvApplication.get(requireActivity()));
            int lockState = IptvUtils.computeSelectionState(adapter.getCursor(),
                    positions,
                    new AdapterCursorPredicate(adapter));
            // The lock item is offered only when the selection state is 1; its label then depends
            // on whether the protected state is 3.
            if (lockState == 1) {
                int res;
                int icon;
                int protectedState = IptvUtils.computeSelectionState(adapter.getCursor(),
                        positions,
                        new ProtectedPredicate(adapter));

                if (protectedState != 3) {
                    res = R.string.channel_option_add_to_parentalcontrol;
                    icon = R.drawable.ic_lock_open;
                } else {
                    res = R.string.channel_option_remove_from_parentalcontrol;
                    icon = R.drawable.ic_lock_close;
                }

                MenuItem item = menu.add(0, 2, 4, res);
                item.setIcon(icon);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        // EPG and icon change act on one channel, so they are offered only for a single position;
        // the icon item also needs a host that allows it.
        if (positions.size() == 1) {
            menu.add(0, 3, 1, R.string.channel_option_epg).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (channelsHost != null && channelsHost.canChangeIcon()) {
                menu.add(0, 4, 6, R.string.channel_option_change_icon)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }


    protected void restartLoader() {
        // Skipped once detached, so no loader is restarted for a fragment that has left its
        // activity.
        if (!isDetached()) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    /**
     * Uses the same keys readArguments reads, so values set here take effect on the next
     * readArguments.
     */
    public void setPlaylistArguments(long playlistId, Page page, boolean showFavoritesTip) {
        Bundle bundle = new Bundle();
        bundle.putLong("playlist_id", playlistId);
        bundle.putParcelable("page", page);
        bundle.putBoolean("show_favorites_tip", showFavoritesTip);
        setArguments(bundle);
    }

    public Page getPage() {
        // Lazy initialization
        if (page == null) {
            readArguments();
        }

        return page;
    }

    public void setFilter(String filter) {
        // Null is stored as an empty string; the loader restarts only when the value differs and
        // the fragment is added.
        if (filter == null) {
            filter = "";
        }

        if (!IptvUtils.objectsEqual(filter, this.filter)) {
            this.filter = filter;

            if (isAdded()) {
                restartLoader();
            }
        }
    }

    public void setPlaylistId(long playlistId) {
        // Restarts only when the id actually changes and an adapter exists.
        if (this.playlistId != playlistId) {
            this.playlistId = playlistId;
            if (getAdapter() != null) {
                restartLoader();
            }
        }
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void addListener(ChannelsListener listener) {
        // Listeners are not de-duplicated: one added twice is notified twice, and remove takes out
        // only one copy.
        listeners.add(listener);
    }

    public void removeListener(ChannelsListener listener) {
        listeners.remove(listener);
    }
}
