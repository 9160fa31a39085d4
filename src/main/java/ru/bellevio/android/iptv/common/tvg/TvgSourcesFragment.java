/*
 * Lists tvg sources from the content provider, meaning the rows of the most recently accessed
 * playlist plus custom rows of type 2, under section separators, with an enable check box, an
 * import status line and a context menu per row. A CursorLoader queries the provider and hands
 * each cursor to SourcesAdapter. The adapter scans the cursor for the first custom row and maps
 * list positions to cursor positions around the separators. It also observes TvgImportManager's
 * import status LiveData and posts refresh messages to a handler. Menu actions open
 * EpgSourceDialog or FileChooser, or cancel imports, and onSourceOperationState removes a deleted
 * row once the cancel leaves IN_PROGRESS.
 */
package ru.bellevio.android.iptv.common.tvg;

import OnlineTV.iptv.R;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.Operation;
import androidx.work.WorkInfo;

import java.util.Date;
import java.util.Locale;

import ru.bellevio.android.iptv.common.BaseListFragment;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.loader.ImportStatus;
import ru.bellevio.android.iptv.common.loader.PlaylistEntry;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.FileChooser;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.TintUtils;

/**
 * Fragment that displays tvg sources: custom ones and those of the last opened playlist.
 */
public class TvgSourcesFragment extends BaseListFragment {

    /**
     * One callbacks instance is kept for the fragment, so every initLoader call reuses the same
     * object that feeds cursors into sourcesAdapter.
     */
    private final SourcesLoaderCallbacks loaderCallbacks = new SourcesLoaderCallbacks();
    /**
     * Created in onActivityCreated and null before it, so the menu and loader methods below rely
     * on that lifecycle order.
     */
    private SourcesAdapter sourcesAdapter;
    private final View.OnClickListener addButtonListener = new AddButtonListener(this);

    /**
     * The position is a list position that counts separators. The range check and the id check
     * reject a stale menu: if a reload shifted rows after the menu opened, the id at that position
     * differs and nothing is done. Returns true only when an action was handled.
     */
    final boolean onContextMenuItem(MenuItem menuItem, int position, long itemId) {
        if (position < 0 || position >= sourcesAdapter.getCount())
            return false;

        if (sourcesAdapter.getItemId(position) != itemId)
            return false;

        int menuItemId = menuItem.getItemId();
        // Edit passes the row id and the source (or the url when source is null) to
        // EpgSourceDialog.
        if (menuItemId == R.id.menu_option_edit) {

            FragmentManager fragmentManager = getFragmentManager();
            String url = sourcesAdapter.getSourceOrUrl(position);

            EpgSourceDialog dialog = new EpgSourceDialog();
            Bundle arguments = new Bundle();
            arguments.putLong(BaseColumns._ID, itemId);
            arguments.putString("url", url);
            dialog.setArguments(arguments);
            
            IptvUtils.showDialog(fragmentManager, dialog);

            return true;
        }

        if (menuItemId == R.id.menu_option_delete) {

            // Delete starts by cancelling any import for this url; the application context is
            // passed so later work does not hold the activity.
            String url = sourcesAdapter.getUrl(position);
            Context context = requireContext().getApplicationContext();

            // The observer gets the row id, context and url, and is tied to the view lifecycle, so
            // it stops when the view is destroyed.
            TvgImportManager.getInstance(context)
                    .cancelByUrl(url).observe(
                            getViewLifecycleOwner()
                            , new ChannelStateObserver(this, itemId, context, url));
            return true;
        }

        // Save as custom builds a PlaylistEntry from this row's url and source, hands it to
        // FileChooser.openPlaylist, then resets the import manager.
        if (menuItemId == R.id.menu_option_save_source_as_custom) {
            Context context = requireContext();
            FileChooser.INSTANCE
                    .openPlaylist(context, sourcesAdapter.getSourceItem(position), true);
            TvgImportManager.getInstance(context).reset();
            return true;
        }

        return false;
    }

    final void buildContextMenu(Menu menu, int position) {
        // The overridden getItem maps the list position past separators to the matching cursor
        // row.
        Cursor cursor = (Cursor) sourcesAdapter.getItem(position);
        if (SourcesAdapter.isCustomSource(sourcesAdapter, cursor)) {
            String url = sourcesAdapter.getUrl(position);
            // Custom rows always get delete, but edit is offered only when the url is neither a
            // file: nor a content: URL. Rows from the playlist only get "save as custom".
            if (!URLUtil.isFileUrl(url) && !URLUtil.isContentUrl(url))
                menu.add(0, R.id.menu_option_edit, 1, R.string.menu_option_edit);
            menu.add(0, R.id.menu_option_delete, 2, R.string.menu_option_delete);
        } else {
            menu.add(0, R.id.menu_option_save_source_as_custom, 1
                    , R.string.epg_source_save_as_custom);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here rather than in onCreate because its constructor observes
        // getViewLifecycleOwner, which exists only once the view has been created.
        sourcesAdapter = new SourcesAdapter(getActivity());
        setListAdapter(sourcesAdapter);

        registerForContextMenu(getListView());

        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of chooseDocument come back here and are forwarded to FileChooser; super is not
        // called.
        FileChooser.INSTANCE
                .onActivityResult(requireActivity(), requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // info.position counts separators and info.id comes from the adapter's mapped getItemId,
        // so both agree with onContextMenuItem's checks.
        if (onContextMenuItem(item, info.position, info.id))
            return true;

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Queues the "/TvgSources" message on TaskQueue each time the fragment is created.
        TaskQueue.getInstance().queueMessage("/TvgSources");
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built for the long-pressed list position.
        buildContextMenu(menu, ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {

        // Create a menu subtree
        SubMenu addMenu = menu.addSubMenu(Menu.NONE, R.id.menu_add, Menu.NONE, R.string.menu_add);
        addMenu.getItem()
                .setIcon(R.drawable.ic_add_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addMenu.add(Menu.NONE, R.id.menu_add_url, Menu.NONE, R.string.menu_add_url);
        addMenu.add(Menu.NONE, R.id.menu_select_file, Menu.NONE, R.string.menu_select_file);

        menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.menu_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Assumes the host is an AppCompatActivity with a support action bar; the icons are tinted
        // with its themed context.
        TintUtils.tintMenuIcons(menu, ((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_sources, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Toggling the box fires the adapter's checkedListener, which writes the enabled flag, so
        // clicking the row acts like clicking the box.
        CheckBox checkBox = v.findViewById(R.id.check_box);

        // Меняем настройку
        checkBox.toggle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, but the ids differ, so at most one matches; every path
        // still reaches super.
        if (item.getItemId() == R.id.menu_add_url) {
            IptvUtils.showDialog(getFragmentManager(), new EpgSourceDialog());
        }

        if (item.getItemId() == R.id.menu_select_file)
            FileChooser.INSTANCE.chooseDocument(this);

        // Refresh resets the import manager; it is skipped when the fragment is detached.
        if (item.getItemId() == R.id.menu_refresh) {
            Context context = getContext();
            if (context != null)
                TvgImportManager.getInstance(context).reset();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button addButton = view.findViewById(R.id.add_button);
        // The add_button in the layout shares the AddButtonListener built with this fragment.
        addButton.setOnClickListener(addButtonListener);
        TintUtils.tintButtonDrawables(addButton);
    }

    /**
     * Any state other than IN_PROGRESS, success and failure alike, completes a delete. The row is
     * removed by its id URI, an EpgSourceInsertThread named "clearTvgSources" is started, the
     * url's status is dropped from loadState, and icon requests are paused.
     */
    public void onSourceOperationState(long itemId, Context context, String url, Operation.State state) {
        if (!(state instanceof Operation.State.IN_PROGRESS)) {
            Uri uri = ContentUris.withAppendedId(ProviderContract.getUris().tvgSourcesUri(), itemId);
            context.getContentResolver().delete(uri, null, null);

            EpgSourceInsertThread thread = new EpgSourceInsertThread(this, "clearTvgSources", context, url);
            thread.start();

            sourcesAdapter.loadState.remove(url);
            IconLoader.getInstance(context).pauseRequests();
        }
    }

    /**
     * Wraps a cursor ordered by type and inserts separator rows. With three playlist rows and two
     * custom rows (playlistPosition 3), list positions map as: 0 separator, 1..3 to cursor 0..2, 4
     * separator, 5..6 to cursor 3..4.
     */
    class SourcesAdapter extends CursorAdapter implements Observer {

        /**
         * Column indices are cached in swapCursor for each new cursor.
         */
        private int urlIndex;
        private int sourceIndex;
        private int typeIndex;

        private int enabledIndex;
        private int lastUpdatedIndex;
        /**
         * Cursor index of the first custom (type 2) row: -1 when there is none, 0 when every row
         * is custom.
         */
        private int playlistPosition;
        /**
         * Runs for user toggles only, because bindView detaches it while setting the stored state.
         */
        private final CompoundButton.OnCheckedChangeListener checkedListener =
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
                        // The tag holds the cursor position, not the list position, so the lookup
                        // uses CursorAdapter's own methods and skips the separator mapping.
                        final Integer position = (Integer) buttonView.getTag();
                        if (position == null)
                            return;

                        // The tag holds the cursor position, so the cursor is read directly
                        Cursor cursor = (Cursor) SourcesAdapter.super.getItem(position);
                        if (cursor == null)
                            return;
                        final String url = cursor.getString(urlIndex);
                        final long itemId = SourcesAdapter.super.getItemId(position);
                        final Context context = buttonView.getContext().getApplicationContext();

                        // The provider update and the cancel run off the main thread; each toggle
                        // starts its own thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // Unchecking also cancels any import for this url before the flag
                                // is stored.
                                if (!checked) {
                                    TvgImportManager.getInstance(context)
                                            .cancelByUrl(url);
                                }

                                Uri uri = ContentUris.withAppendedId(
                                        ProviderContract.getUris().tvgSourcesUri()
                                        , itemId);
                                ContentValues cv = new ContentValues();
                                cv.put("enabled", checked);
                                context.getContentResolver().update(uri, cv, null, null);
                            }
                        }.start();
                    }
                };

        final TvgSourcesFragment fragment = TvgSourcesFragment.this;
        private final View.OnClickListener clickListener = new MenuOpenListener(this);
        private final LayoutInflater inflater;
        /**
         * The latest ImportStatus from the observer. It starts empty, and bindView reads each
         * row's entry from it by url.
         */
        private ImportStatus loadState = ImportStatus.empty();
        /**
         * Messages with what 22 are refresh requests handled by AdapterRefreshCallback.
         */
        private final Handler handler = new Handler(new AdapterRefreshCallback(this));

        SourcesAdapter(Context context) {
            super(context, null, 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.inflater = inflater;
            // The status is observed for as long as the fragment's view lives.
            TvgImportManager.getInstance(context).getImportStatus().observe(getViewLifecycleOwner(), this);
        }

        static boolean isCustomSource(SourcesAdapter adapter, Cursor cursor) {
            // Type 2 marks custom sources, matching the "type=2" part of the loader's selection.
            return cursor.getInt(adapter.typeIndex) == 2;
        }

        /**
         * Separators map to -1. Rows after the second separator shift by two, e.g. list 5 maps to
         * cursor 3 when playlistPosition is 3. Every other row shifts by one for the heading at 0.
         */
        private int toCursorPosition(int position) {
            if (isSeparator(position)) {
                return -1;
            }

            if (playlistPosition > 0 && position > playlistPosition) {
                // Сдвигаемся на два: учитываем оба разделителя.
                return position - 2;
            }

            // Сдвигаемся на один: учитываем первый разделитель.
            return position - 1;
        }

        /**
         * Position 0 is always a heading, and 1 is always a row because a heading is never empty.
         * The second heading sits at playlistPosition + 1, e.g. 4 when custom rows start at cursor
         * 3. When there are no custom rows, -1 + 1 gives 0, so only the first heading exists.
         */
        private boolean isSeparator(int position) {
            if (position == 0)
                // Всегда идёт
                return true;
            else if (position == 1)
                // Сразу за первым разделителем всегда идёт элемент списка.
                return false;
            else return position == playlistPosition + 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Separator rows are disabled via isEnabled, so not all items are enabled.
            return false;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView titleView = view.findViewById(R.id.title);
            TextView descriptionView = view.findViewById(R.id.description);

            String url = cursor.getString(urlIndex);
            // Local or invalid URLs are shown as files with no description and a file icon; the
            // others show the url and a link icon.
            boolean isFile = FileUtils.isLocalOrInvalidUrl(url);

            Uri uri = Uri.parse(url);

            descriptionView.setText(isFile ? null : url);
            descriptionView.setVisibility(isFile ? View.GONE : View.VISIBLE);

            // The title is the last path segment of the url.
            titleView.setText(uri.getLastPathSegment());

            /* Set icon */
            ImageView iconView = view.findViewById(R.id.icon);

            Drawable d = ContextCompat.getDrawable(context, isFile
                    ? R.drawable.ic_file_white_36dp
                    : R.drawable.ic_link_white_36dp);

            iconView.setImageDrawable(TintUtils.tintWithContext(d, context));

            /* check box */
            boolean enabled = cursor.getInt(enabledIndex) == 1;
            CheckBox checkBox = view.findViewById(R.id.check_box);
            // The listener is removed before setChecked so restoring the stored state during
            // binding does not write it back to the provider; it is reattached afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(enabled);
            checkBox.setOnCheckedChangeListener(checkedListener);
            // Cursor position, read back by checkedListener.
            checkBox.setTag(cursor.getPosition());

            long lastUpdatedLong = cursor.getLong(lastUpdatedIndex);

            // Если фрагмент закрывается, то лучше не будем отображать статус.
            if (TvgSourcesFragment.this.getContext() == null) {
                return;
            }

            ImportStatus.UrlEntry entry = loadState.getByUrl(url);
            // A source with no status, or a cancelled one, that has a last_updated above 0 is
            // shown as succeeded with its update age.
            if ((entry == null || entry.getState() == WorkInfo.State.CANCELLED) && lastUpdatedLong > 0)
                entry = ImportStatus.UrlEntry.succeeded();

            ProgressBar progressBar = view.findViewById(R.id.progress);

            TintUtils.tintProgressBar(progressBar);

            TextView statusView = view.findViewById(R.id.status);

            String statusMessage;
            if (entry != null) {
                switch (entry.getState()) {
                    case SUCCEEDED:

                        progressBar.setVisibility(View.GONE);

                        Context lastUpdateContext = requireContext();
                        Date lastUpdated = new Date(lastUpdatedLong);
                        Date now = new Date();

                        // The age uses the largest fitting unit with integer division. 26 hours is
                        // over a day and gives 1 day, 90 minutes gives 1 hour, and 59 seconds
                        // gives 0 minutes.
                        long millisAgo = now.getTime() - lastUpdated.getTime();

                        String text;
                        if (millisAgo > DateUtils.DAY_IN_MILLIS) {
                            int daysAgo = (int) (millisAgo / DateUtils.DAY_IN_MILLIS);
                            text = lastUpdateContext.getResources().getQuantityString(
                                    R.plurals.plurals_days_ago
                                    , daysAgo, daysAgo);
                        } else if (millisAgo > DateUtils.HOUR_IN_MILLIS) {
                            int hoursAgo = (int) (millisAgo / DateUtils.HOUR_IN_MILLIS);
                            text = lastUpdateContext.getResources().getQuantityString(
                                    R.plurals.plurals_hours_ago
                                    , hoursAgo, hoursAgo);
                        } else {
                            int minutesAgo = (int) (millisAgo / DateUtils.MINUTE_IN_MILLIS);
                            text = lastUpdateContext.getResources().getQuantityString(
                                    R.plurals.plurals_minutes_ago
                                    , minutesAgo, minutesAgo);
                        }

                        statusMessage = String.format(Locale.getDefault()
                                , requireContext().getString(R.string.tvg_status_last_update), text);

                        statusView.setText(statusMessage);
                        break;
                    case FAILED:
                        progressBar.setVisibility(View.GONE);
                        statusView.setText(R.string.tvg_status_error);
                        break;
                    case RUNNING:
                        int progress = entry.getProgress();
                        progressBar.setProgress(progress);
                        // A progress of 0 is shown as an indeterminate bar.
                        progressBar.setIndeterminate(progress == 0);
                        progressBar.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        // Returning here skips the final setVisibility, so the status line stays
                        // hidden while running.
                        return;
                    case ENQUEUED:
                        progressBar.setVisibility(View.GONE);
                        statusView.setText(requireContext().getString(R.string.tvg_status_waiting));
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        statusView.setText(requireContext().getString(R.string.tvg_status_not_loaded));
                }
                // Every branch except RUNNING shows the status line.
                statusView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusView.setText(requireContext().getString(R.string.tvg_status_not_loaded));
                statusView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds a PlaylistEntry with id -1, the row's url and source, and null for the last
         * argument, from a list position.
         */
        PlaylistEntry getSourceItem(int position) {
            Cursor cursor = (Cursor) super.getItem(toCursorPosition(position));
            return new PlaylistEntry(-1L, cursor.getString(urlIndex), cursor.getString(sourceIndex), null);
        }

        @Override
        public int getCount() {
            // An empty cursor gives 0, with no separators. Otherwise one heading is added unless
            // every row is custom, and one more unless no row is custom. Three playlist rows plus
            // two custom rows give 5 + 1 + 1 = 7.
            int count = super.getCount();
            if (count == 0) {
                return 0;
            }

            // получаем с учётом разделителей
            if (playlistPosition != 0)
                count++; // Разделитель источников из плейлиста

            if (playlistPosition >= 0)
                count++; // Разделитель пользовательских источников

            return count;
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId go through toCursorPosition, so a separator asks the
            // cursor for position -1.
            return super.getItem(toCursorPosition(position));
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(toCursorPosition(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Separators are view type 1 and rows are type 0; with getViewTypeCount returning 2, a
            // recycled convertView always has the matching layout.
            return isSeparator(position) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cursorPosition = toCursorPosition(position);
            if (cursorPosition < 0) {
                // Separator.

                TextView separator = (TextView) (convertView == null
                        ? inflater.inflate(R.layout.item_list_separator, parent, false)
                        : convertView);

                // Position 0 reads "from playlist" unless every row is custom; the other heading
                // reads "custom".
                separator.setText(position == 0 && playlistPosition != 0
                        ? R.string.epg_source_from_playlist
                        : R.string.epg_source_custom);
                return separator;
            }

            // super.getView moves the cursor to cursorPosition and calls newView and bindView.
            View view = super.getView(cursorPosition, convertView, parent);

            // Set context menu
            ImageView contextBar = view.findViewById(R.id.context_bar_image);
            // Unlike the check box, the context bar is tagged with the list position, which
            // includes separators.
            contextBar.setTag(position);

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        String getSourceOrUrl(int position) {
            // Falls back to the url when the source column is null.
            String source = ((Cursor) super.getItem(toCursorPosition(position))).getString(sourceIndex);

            if (source == null)
                source = getUrl(position);

            return source;
        }

        String getUrl(int position) {
            return ((Cursor) super.getItem(toCursorPosition(position))).getString(urlIndex);
        }

        @Override
        public boolean isEnabled(int position) {
            return !isSeparator(position);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Runs once per inflated row. The click listener and tint are attached here, and the
            // row data is filled in by bindView.
            View view = inflater.inflate(R.layout.item_epg_source, parent, false);

            ImageView contextBar = view.findViewById(R.id.context_bar_image);

            contextBar.setOnClickListener(clickListener);
            contextBar.setImageDrawable(TintUtils.tintWithContext(contextBar.getDrawable(), context));
            return view;
        }

        @Override
        public void onChanged(Object obj) {
            ImportStatus other = (ImportStatus) obj;
            // The first non-empty status after an empty one refreshes at once. Later ones schedule
            // one refresh 500 ms ahead unless one is already pending, so ten updates within 500 ms
            // cause a single refresh.
            boolean shouldUpdateNow = loadState.isEmpty() && !other.isEmpty();
            loadState = other;

            if (shouldUpdateNow) {
                handler.sendEmptyMessage(22);
            } else if (!handler.hasMessages(22)) {
                handler.sendEmptyMessageDelayed(22, 500);
            }
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            Cursor oldCursor = getCursor();

            // При закрытии отменяем отложенное обновление списка
            if (newCursor == null) {
                // A null cursor means the loader was reset, so a pending refresh is dropped.
                handler.removeMessages(22);
            }

            // Indices and playlistPosition are recomputed only for a new, distinct cursor.
            if (newCursor != null && newCursor != oldCursor) {
                urlIndex = newCursor.getColumnIndexOrThrow("url");
                sourceIndex = newCursor.getColumnIndexOrThrow("source");

                typeIndex = newCursor.getColumnIndexOrThrow("type");

                enabledIndex = newCursor.getColumnIndexOrThrow("enabled");
                lastUpdatedIndex = newCursor.getColumnIndexOrThrow("last_updated");

                playlistPosition = -1;

                // находим разделитель
                newCursor.moveToPosition(-1);
                while (newCursor.moveToNext()) {
                    if (newCursor.getInt(typeIndex) == 2) {
                        playlistPosition = newCursor.getPosition();
                        break;
                    }
                }
            }

            // The old cursor is returned unclosed; the loader owns it.
            return super.swapCursor(newCursor);
        }
    }

    private class SourcesLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @NonNull
        @Override
        public Loader onCreateLoader(int id, Bundle args) {

            // Selects the custom rows plus the rows of the playlist with the latest access time,
            // ordered by type then _id. The adapter's separator logic expects the type-2 rows to
            // form the tail.
            return new CursorLoader(
                    requireActivity()
                    , ProviderContract.getUris().tvgSourcesUri()
                    , null
                    , "type=2 OR playlist_id IN (SELECT _id FROM playlists ORDER BY playlist_access_time DESC LIMIT 1)"
                    , null
                    , "type, _id"
            );
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            // swapCursor leaves the old cursor open, since the loader manages its cursors.
            sourcesAdapter.swapCursor(cursor);

            // The list should now be shown.
            if (isResumed()) {
                // The list appears with animation when resumed, and without it otherwise.
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            // Detaching the cursor also drops any pending refresh, via swapCursor(null).
            sourcesAdapter.swapCursor(null);
        }
    }
}
