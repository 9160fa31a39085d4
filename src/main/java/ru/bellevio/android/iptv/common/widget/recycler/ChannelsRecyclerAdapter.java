/*
 * Binds channel rows from a database cursor into a RecyclerView and turns multi-row selections
 * into favorite and parental-control changes. swapCursor builds a ChannelCursor wrapper and caches
 * column indices, and the channel getters read through these, so a non-null cursor must be swapped
 * in before they are used. Clicks pass through the registered ClickInterceptors before reaching
 * the holder, and long clicks go through dispatchLongClick. When favorites are shown in manual
 * sort mode outside TV mode, a ManualSortController is created, attached while the adapter is
 * attached, and used to remap positions for ids and view types. Changes to the TV mode or
 * favorites sort mode preferences rebuild or drop that controller.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.iptv.data.provider.query.SelectionBuilder;
import app.epg.Channel;
import app.epg.ChannelKey;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.icon.IconsStoragePermission;
import ru.bellevio.android.iptv.common.icon.LockIconDrawable;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileUtils;

public abstract class ChannelsRecyclerAdapter extends CursorRecyclerAdapter implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * IconLoader instance for the context, handed to subclasses through getChannelFavorites.
     */
    private final IconLoader channelFavorites;
    protected final Context context;
    @Nullable
    private ItemListener itemListener;
    private final LayoutInflater layoutInflater;
    /**
     * Lock icon drawable created once per adapter and returned by getPlaceholder.
     */
    private final LockIconDrawable placeholder;

    @Nullable
    protected RecyclerView recyclerView;
    /**
     * Manual-sort controller. It is non-null only while updateStickyHeader has decided a header is
     * needed, and while non-null it remaps positions in getItemId and getItemViewType.
     */
    private ManualSortController headerHelper;
    /**
     * Channel id whose row is shown activated. The value -1 means no row is marked.
     */
    private long playingChannel = -1;
    /**
     * ClickInterceptors in insertion order. The first one that intercepts a click stops the others
     * and the holder's own click.
     */
    private final List interceptors = new ArrayList();
    @Nullable
    private TitleListener titleListener;
    /**
     * When true, applyNumbering prefixes names with the channel number.
     */
    private boolean numbered;
    @NonNull
    private Page page;
    /**
     * Wrapper around the current cursor. It becomes null when a null cursor is swapped in.
     */
    private ChannelCursor cursorWrapper;
    /**
     * Column indices cached in swapCursor. getColumnIndex gives -1 for a missing sort_id, favorite
     * or favorite_id column, while a missing category column throws there.
     */
    private int sortIdColumn;
    private int categoryColumn;
    private int favoriteColumn;
    private int favoriteIdColumn;


    /**
     * Result of computeParentalControlChanges: the target lock state and the names of the rows
     * that must change to reach it.
     */
    public static class ChangeSet {
        public boolean locked;
        public List names = new ArrayList();
    }

    /**
     * Parcelable batch of channels whose favorite flag is to be set to one shared value, each
     * paired with a category string.
     */
    public static class GlobalFavoriteRequest implements Parcelable {
        public static final Creator CREATOR;
        static {
            // Creator that rebuilds requests through the Parcel constructor, which must read
            // fields in exactly the order writeToParcel writes them.
            CREATOR = new Creator() {
                public Object createFromParcel(Parcel parcel) {
                    return new GlobalFavoriteRequest(parcel);
                }

                public Object[] newArray(int size) {
                    return new GlobalFavoriteRequest[size];
                }
            };
        }
        private final String title;
        private final boolean favorite;
        private final List items = new ArrayList();
        public GlobalFavoriteRequest(boolean favorite, String title) {
            this.favorite = favorite;
            this.title = title;
        }

        /**
         * Reads the favorite flag (any positive int means true), the title, the item count, and
         * then, for each item, a bundle of ChannelOptions extras followed by its category string.
         * Example: 1, a title, 2 gives a favorite request with two items.
         */
        GlobalFavoriteRequest(Parcel parcel) {
            super();
            boolean favorite = true;
            if(parcel.readInt() <= 0) {
                favorite = false;
            }

            this.favorite = favorite;
            this.title = parcel.readString();
            int capacity = parcel.readInt();
            for(int i = 0; i < capacity; ++i) {
                // Extras are copied into a fresh Intent so ChannelOptions.fromIntent can rebuild
                // the options the writer stored with fillIntent.
                Bundle readBundle = parcel.readBundle(this.getClass().getClassLoader());
                Intent intent = new Intent();
                intent.putExtras(readBundle);
                this.items.add(new Pair(ChannelOptions.fromIntent(intent), parcel.readString()));
            }
        }

        public void add(ChannelOptions item, String categoryUrl) {
            this.items.add(new Pair(item, categoryUrl));
        }

        public List getItems() {
            return this.items;
        }

        /**
         * Returns the channel ids in insertion order. Items added for channels 7 then 3 give {7,
         * 3}, and an empty request gives an empty array.
         */
        public long[] getIds() {
            int size = this.items.size();
            long[] ids = new long[size];

            for(int i = 0; i < size; ++i) {
                ids[i] = ((ChannelOptions)((Pair)this.items.get(i)).first).getChannelId();
            }

            return ids;
        }

        public String getTitle() {
            return this.title;
        }

        public int describeContents() {
            return 0;
        }

        public boolean isEmpty() {
            return this.items.isEmpty();
        }

        public boolean isFavorite() {
            return this.favorite;
        }

        /**
         * Writes favorite as 1 or 0, then the title, the item count, and each item's
         * ChannelOptions as intent extras followed by its category string, matching the order the
         * Parcel constructor reads.
         */
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeInt(this.favorite?1:0);
            parcel.writeString(this.title);
            parcel.writeInt(this.items.size());
            for (Iterator i = this.items.iterator(); i.hasNext(); ) {
                Pair item = (Pair) i.next();
                Intent intent = new Intent();
                ((ChannelOptions) item.first).fillIntent(intent);
                parcel.writeBundle(intent.getExtras());
                parcel.writeString((String) item.second);
            }
        }
    }

    /**
     * Starts without a cursor, so the cursor-based getters have no wrapper until swapCursor
     * receives one. With no controller yet, updateStickyHeader(false) changes nothing here.
     */
    public ChannelsRecyclerAdapter(Context context, boolean numbered, @NonNull Page page) {
        super((Cursor)null);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.channelFavorites = IconLoader.getInstance(context);
        this.placeholder = new LockIconDrawable(context);
        this.numbered = numbered;
        this.page = page;
        this.updateStickyHeader(false);
    }

    /**
     * True only when a current playlist exists and IptvUtils recognizes its id as the favorites
     * playlist id.
     */
    private static boolean isCurrentPlaylistFavorites() {
        Playlist currentPlaylist = App.getInstance().getPlaylist();
        return currentPlaylist != null && IptvUtils.isFavoritesPlaylistId(currentPlaylist.getId());
    }

    /**
     * Static bridge used by AdapterCursorPredicate. It reads the lock state through the adapter's
     * current wrapper.
     */
    public static boolean isCursorLocked(ChannelsRecyclerAdapter adapter, Cursor cursor) {
        return adapter.cursorWrapper.isCategoryLocked(cursor);
    }
    /**
     * A row counts as a favorite entry when its favorite_id column is non-null and non-zero, or
     * when the wrapper reports playlist id -2 for it. A null cursor gives false.
     */
    public boolean isFavoriteEntry(@Nullable Cursor cursor) {
        return cursor != null && (!cursor.isNull(this.favoriteIdColumn) && cursor.getInt(this.favoriteIdColumn) != 0 || this.cursorWrapper.getPlaylistId(cursor) == -2L);
    }

    /**
     * Returns true, consuming the long click, as soon as any interceptor accepts the holder. If
     * none accepts, the long click is not consumed. Only accepts is consulted here, never
     * intercept.
     */
    public boolean dispatchLongClick(ChannelViewHolder holder, View view) {
        Iterator iter = this.interceptors.iterator();

        while(iter.hasNext()) {
            ClickInterceptor interceptor = (ClickInterceptor)iter.next();
            if(interceptor.accepts(holder)) {
                return true;
            }
        }
        return false;
    }

    protected abstract ChannelViewHolder createViewHolder(ViewGroup parent);

    public void removeInterceptor(ClickInterceptor interceptor) {
        this.interceptors.remove(interceptor);
    }

    /**
     * Builds the controller only when update is true, favorites are shown (by page or by current
     * playlist), TV mode is off and the favorites sort mode is Manual. Every other case detaches
     * and drops any existing controller. An existing controller is kept rather than rebuilt. A new
     * one is attached at once if the adapter already has a RecyclerView, and otherwise in
     * onAttachedToRecyclerView.
     */
    public void updateStickyHeader(boolean update) {
        AppPreferences preferences = AppPreferences.getInstance(this.context);
        boolean favoritesMode = page.isFavorites() || isCurrentPlaylistFavorites();
        AppPreferences.ChannelsSortMode sortMode = preferences.getChannelsSortMode(favoritesMode);
        boolean needHeader = update && favoritesMode && !preferences.isTvMode() && sortMode == AppPreferences.ChannelsSortMode.Manual;
        if(needHeader) {
            if(this.headerHelper == null) {
                this.headerHelper = new ManualSortController(this.context, this, isCurrentPlaylistFavorites());
                if(this.recyclerView != null) {
                    this.headerHelper.attachToRecyclerView(this.recyclerView);
                }
            }
        } else if(this.headerHelper != null) {
            this.headerHelper.detach();
            this.headerHelper = null;
        }
    }

    public void setItemListener(@Nullable ItemListener listener) {
        this.itemListener = listener;
    }

    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    /**
     * Rebinds every row, but only when the flag actually changes.
     */
    public void setNumbered(boolean numbered) {
        if(numbered != this.numbered) {
            this.numbered = numbered;
            this.notifyDataSetChanged();
        }
    }

    /**
     * favorites becomes false only when computeSelectionState over the selected positions with
     * FavoritePredicate returns 3, and true otherwise. Selected rows already in that state are
     * skipped. Each other row is written asynchronously by name and URL and gets its own toast.
     * Positions the cursor cannot move to are ignored, and a current cursor is required.
     */
    public void updateFavorites(@NonNull List items) {
        Cursor cursor = getCursor();
        boolean favorites = IptvUtils.computeSelectionState(this.getCursor(), items, new FavoritePredicate(this)) != 3;
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            Integer pos = (Integer)iter.next();
            if(cursor.moveToPosition(pos.intValue())) {
                String name = this.cursorWrapper.getName(cursor);
                String url = this.cursorWrapper.getUrl(cursor);
                if(this.isFavorite(cursor) != favorites) {
                    (new ChannelDbHelper(this.context)).setFavoriteAsync(name, url, favorites);
                    IptvUtils.showToast(this.context, favorites?R.string.favorites_added:R.string.favorites_removed, Toast.LENGTH_LONG);
                }
            }
        }
    }

    @NonNull
    public GlobalFavoriteRequest createFavoriteRequest(@NonNull List items) {
        Cursor cursor = getCursor();
        boolean favorite = IptvUtils.computeSelectionState(this.getCursor(), items, new AdapterCursorFilter(this)) != 3;
        GlobalFavoriteRequest result = new GlobalFavoriteRequest(favorite, App.getInstance().getPlaylist().getUrl());
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            Integer pos = (Integer)iter.next();
            if(cursor.moveToPosition(pos.intValue())) {
                boolean currentFavorite = this.isFavoriteEntry(cursor);
                if(currentFavorite != favorite) {
                    // createItem reads the row from the cursor wrapper, not from the cursor
                    // argument.
                    ChannelOptions channel = this.createItem(this.page, cursor);
                    // The paired category string comes straight from the category column of the
                    // row.
                    result.add(channel, cursor.getString(this.categoryColumn));
                }
            }
        }

        return result;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == null) {
            this.cursorWrapper = null;
        }
        if (cursor != null && cursor != getCursor()) {
            this.cursorWrapper = new ChannelCursor(this.context, cursor, this.page);
            this.favoriteColumn = cursor.getColumnIndex("favorite");
            this.favoriteIdColumn = cursor.getColumnIndex("favorite_id");
            this.sortIdColumn = cursor.getColumnIndex("sort_id");
            // Throws IllegalArgumentException when there is no category column, unlike the three
            // lookups above, which yield -1.
            this.categoryColumn = cursor.getColumnIndexOrThrow("category");
        }

        Cursor oldCursor = super.swapCursor(cursor);
        if (this.headerHelper != null) {
            this.headerHelper.initPositions();
        }

        return oldCursor;
    }

    public void addInterceptor(ClickInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Also stores page as the adapter's page, so wrappers built by later swapCursor calls use it.
     * The loader queries the channels URI with the projection, selection, arguments and sort order
     * from ChannelCursor.createQuery.
     */
    public final CursorLoader createLoader(long playlistId, Page page, String search, Consumer categoryFilter) {
        this.page = page;
        SelectionBuilder query = ChannelCursor.createQuery(this.context, playlistId, page, search, categoryFilter);
        return new CursorLoader(this.context, ProviderContract.getUris().channelsUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(), query.getSortOrder());
    }

    public long getItemId(int pos) {
        // While a manual-sort controller is active, the displayed position is mapped to the
        // underlying cursor position before the lookup.
        int correctPos = this.headerHelper != null?this.headerHelper.getPosition(pos).intValue():pos;
        return super.getItemId(correctPos);
    }

    public int getItemViewType(int pos) {
        int correctPos = this.headerHelper != null?this.headerHelper.getPosition(pos).intValue():pos;
        return super.getItemViewType(correctPos);
    }

    @NonNull
    public ChangeSet computeParentalControlChanges(@NonNull List items) {
        ChangeSet changeSet = new ChangeSet();
        Cursor cursor = getCursor();
        boolean locked = IptvUtils.computeSelectionState(this.getCursor(), items, new ProtectedPredicate(this)) != 3;
        changeSet.locked = locked;
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            Integer pos = (Integer)iter.next();
            if(cursor.moveToPosition(pos.intValue())) {
                String name = this.cursorWrapper.getName(cursor);
                if(this.isProtected(cursor) != locked) {
                    changeSet.names.add(name);
                }
            }
        }
        return changeSet;
    }

    @NonNull
    public ChannelOptions createItem(Page page, Cursor cursor) {
        return this.cursorWrapper.createChannel(page);
    }

    protected View getItemView(ChannelViewHolder holder) {
        return holder.itemView;
    }

    /**
     * Returns the name unchanged when numbering is off. Otherwise it formats the name with the
     * row's channel number through FileUtils.formatNumberedName.
     */
    final String applyNumbering(String channelName, Cursor cursor) {
        if(!this.numbered) {
            return channelName;
        }
        String channelNumber = FileUtils.formatNumberedName(this.cursorWrapper.getNumber(cursor), channelName);
        return channelNumber;
    }

    /**
     * Returns the wrapper's logo value and, when a title listener is set, passes that value to
     * onFileUrl. The listener must also be an IconsStoragePermission, or the cast throws
     * ClassCastException.
     */
    public String getChannelTitle(Cursor cursor) {
        String logo = this.cursorWrapper.getLogo(cursor);
        if (this.titleListener != null) {
            ((IconsStoragePermission) this.titleListener).onFileUrl(logo);
        }
        return logo;
    }

    protected IconLoader getChannelFavorites() {
        return this.channelFavorites;
    }

    protected LayoutInflater getLayoutInflater() {
        return this.layoutInflater;
    }

    @Nullable
    public ItemListener getItemListener() {
        return this.itemListener;
    }

    /**
     * This registration is paired with the unregistration in onDetachedFromRecyclerView, so
     * preference changes reach the adapter only while it is attached.
     */
    public void onAttachedToRecyclerView(@NonNull RecyclerView v) {
        this.recyclerView = v;
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        sp.registerOnSharedPreferenceChangeListener(this);
        if (this.headerHelper != null) {
            this.headerHelper.attachToRecyclerView(v);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The click listener tries interceptors in order and stops at the first whose intercept
        // returns true. Only if none does is the holder's onClick called with its item view.
        final ChannelViewHolder holder = this.createViewHolder(parent);
        View holderView = this.getItemView(holder);
        holderView.setOnClickListener(view -> {
            Iterator iter = interceptors.iterator();

            boolean intercepted;
            ClickInterceptor interceptor;
            // The update clause runs after the body assigns interceptor, so intercept is called
            // exactly once for each interceptor visited.
            for(intercepted = false; iter.hasNext() && !intercepted; intercepted = interceptor.intercept(holder, view)) {
                interceptor = (ClickInterceptor)iter.next();
            }

            if(!intercepted) {
                holder.onClick(holder.itemView);
            }
        });
        // Long clicks go to dispatchLongClick. The view is made long-clickable so that it delivers
        // them.
        holderView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        holderView.setLongClickable(true);
        return holder;
    }

    /**
     * Detaches the controller but keeps the reference, so a later onAttachedToRecyclerView
     * reattaches the same instance.
     */
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (this.headerHelper != null) {
            this.headerHelper.detach();
        }

        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        sp.unregisterOnSharedPreferenceChangeListener(this);
        this.recyclerView = null;
    }

    /**
     * A tv_mode change passes false and can only remove the header. A favorites sort mode change
     * re-evaluates it fully. Other keys are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        boolean hidePins = "tv_mode".equals(key);
        boolean sort = "favorites_channels_sort_mode".equals(key);
        if(hidePins || sort) {
            this.updateStickyHeader(sort);
        }
    }

    protected Drawable getPlaceholder() {
        return this.placeholder;
    }

    /**
     * Fixed at 15 here. Subclasses can override it.
     */
    public int getDefaultLimit() {
        return 15;
    }


    public String getChannelUrl(Cursor cursor) {
        return this.cursorWrapper.getUrl(cursor);
    }

    public String getEpgId(Cursor cursor) {
        return this.cursorWrapper.getTvgId(cursor);
    }

    /**
     * Marks the row of the channel being played (activated state).
     */
    public void setPlayingChannel(long channelId) {
        // Pass -1 to clear the mark.
        if (channelId != this.playingChannel) {
            this.playingChannel = channelId;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The id comes from getItemId, so it follows any manual-sort remapping. While
        // playingChannel is -1, no row is activated.
        holder.itemView.setActivated(playingChannel != -1 && getItemId(position) == playingChannel);
    }

    public String getChannelName(Cursor cursor) {
        return this.cursorWrapper.getName(cursor);
    }

    public int getChannelNumber(Cursor cursor) {
        return this.cursorWrapper.getNumber(cursor);
    }

    /**
     * Returns -1 when the sort_id value is null.
     */
    public int getSortId(Cursor cursor) {
        return !cursor.isNull(this.sortIdColumn)?cursor.getInt(this.sortIdColumn):-1;
    }

    public ManualSortController getHeaderHelper() {
        return this.headerHelper;
    }

    /**
     * Builds the key from the row's name, tvg id, tvg name and tvg shift, all read through the
     * wrapper.
     */
    public Channel createChannelInfo(Cursor cursor) {
        return new ChannelKey(
                this.cursorWrapper.getName(cursor),
                this.cursorWrapper.getTvgId(cursor),
                this.cursorWrapper.getTvgName(cursor),
                this.cursorWrapper.getTvgShift(cursor));
    }


    /**
     * Returns the same wrapper URL value as getChannelUrl.
     */
    public String getCategory(Cursor cursor) {
        return this.cursorWrapper.getUrl(cursor);
    }

    /**
     * A row is protected when it has parental control itself or its category is locked. A null
     * cursor is never protected.
     */
    public boolean isProtected(Cursor item) {
        return item != null && (this.cursorWrapper.isParentalControl(item) || this.cursorWrapper.isCategoryLocked(item));
    }

    /**
     * Requires a PIN check only when PIN settings are enabled and the row is protected.
     */
    public boolean needsParentalCheck(Cursor cursor) {
        return ParentalControlSettings.pinCodeSettings(this.context).isEnabled() && this.isProtected(cursor);
    }

    /**
     * A null cursor, a null value or a zero in the favorite column all mean the row is not a
     * favorite.
     */
    public boolean isFavorite(Cursor item) {
        return item != null && !item.isNull(this.favoriteColumn) && item.getInt(this.favoriteColumn) != 0;
    }

    public interface ItemListener {
        void onItemClick(int position, View view);
        boolean onItemLongClick(Cursor cursor, View view);
    }

    public interface TitleListener {
        void onFileUrl(String url);
    }

    /**
     * accepts decides whether dispatchLongClick consumes a long click. intercept decides whether a
     * click stops before reaching the holder.
     */
    public interface ClickInterceptor {
        boolean accepts(Object holder);
        boolean intercept(Object holder, View view);
    }
}
