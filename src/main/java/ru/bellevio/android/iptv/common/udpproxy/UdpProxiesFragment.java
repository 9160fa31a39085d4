/*
 * Lists the UDP proxies stored behind the provider's udpProxiesUri and lets the user pick one,
 * turn proxy use on or off, and add, edit or delete entries. A CursorLoader queries the provider,
 * and onLoadFinished hands the cursor to ProxyCursorAdapter, which caches column indexes in
 * swapCursor and draws each row with a radio button marking the saved proxy. Row clicks save the
 * chosen proxy through IptvUtils.saveProxy. The long-press context menu and each row's popup menu
 * both route to handleContextItem, which opens UdpProxyEditFragment or deletes the row and picks a
 * replacement selection. The switch writes AppPreferences, and updateVisibility then shows or
 * hides the list, add button, menu and empty view to match.
 */
package ru.bellevio.android.iptv.common.udpproxy;

import OnlineTV.iptv.R;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.BaseListFragment;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.TintUtils;

public class UdpProxiesFragment extends BaseListFragment {

    /**
     * Zero, reused as the loader id, the menu group and order, and the CursorAdapter flags. Flags
     * of 0 mean the adapter registers no content observer of its own, so fresh data arrives only
     * through the loader.
     */
    public static final int NO_ITEM = 0;

    private Button addButton;
    private LinearLayout emptyView;
    private ProxyCursorAdapter adapter;
    private final ProxyLoaderCallbacks loaderCallbacks = new ProxyLoaderCallbacks();

    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks the action-bar add item's view, so the add button follows the same path as
            // the menu item and ends in onOptionsItemSelected opening an empty edit dialog.
            getActivity().findViewById(R.id.menu_add).performClick();
        }
    };

    /**
     * Disabled hides the add button, list and options menu and shows the empty view. Enabled shows
     * them and shows the empty view only when the adapter has no rows: with 2 rows it hides the
     * empty view and returns early, and with 0 rows it falls through to show it. Called from the
     * switch and after every load, since the row count decides the empty view.
     */
    static void updateVisibility(UdpProxiesFragment f, boolean enabled) {
        if (!enabled) {
            f.addButton.setVisibility(View.INVISIBLE);
            f.getListView().setVisibility(View.INVISIBLE);
            f.setMenuVisibility(false);
        } else {
            f.addButton.setVisibility(View.VISIBLE);
            f.getListView().setVisibility(View.VISIBLE);
            f.setMenuVisibility(true);
            if (f.adapter.getCount() > 0) {
                f.emptyView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        f.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor; rows appear once the loader delivers one to
        // swapCursor.
        adapter = new ProxyCursorAdapter(getContext());
        setListAdapter(adapter);

        // Long-pressing a row opens onCreateContextMenu, and the chosen item arrives in
        // onContextItemSelected with the row's position and id.
        registerForContextMenu(getListView());

        // Show the progress indicator until the data is loaded.
        setListShown(false);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(NO_ITEM, null, loaderCallbacks);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the row's position and its cursor _ID; both go to
        // handleContextItem, which checks that they still agree.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = menuInfo.position;
        final long id = menuInfo.id;
        if (handleContextItem(item, position, id))
            return true;
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Queues the screen path on TaskQueue each time the fragment is created.
        TaskQueue.getInstance().queueMessage("/UdpProxies");
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        // Order values 1 and 2 put edit above delete. The row popup menu uses the same ids, so
        // handleContextItem serves both.
        menu.add(NO_ITEM, R.id.menu_option_edit, 1, R.string.menu_option_edit);
        menu.add(NO_ITEM, R.id.menu_option_delete, 2, R.string.menu_option_delete);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Shown always as an action so it has a view in the action bar, which addClickListener
        // looks up by R.id.menu_add.
        menu.add(NO_ITEM, R.id.menu_add, NO_ITEM, R.string.menu_add)
                .setIcon(R.drawable.ic_add_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Icons are tinted against the action bar's themed context, which requires the host
        // activity to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TintUtils.tintMenuIcons(menu, actionBar.getThemedContext());
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_udp_proxies, container, false);

    }

    @Override
    public void onListItemClick(@NonNull ListView l, View v, int position, long id) {
        // RadioButton.toggle only ever checks the button and never unchecks it, so clicking an
        // already selected row leaves it checked and saves the same proxy again. Checking it fires
        // checkedListener, which unchecks the previously selected row.
        RadioButton radioButton = v.findViewById(R.id.radio_button);
        radioButton.toggle();
        if (radioButton.isChecked()) {
            String host = ProxyCursorAdapter.getHost(adapter, position);
            int port = ProxyCursorAdapter.getPort(adapter, position);
            int type = ProxyCursorAdapter.getType(adapter, position);
            // The row id and the host, port and type read from the cursor at this position become
            // the saved proxy.
            IptvUtils.saveProxy(getActivity(), id, host, port, type);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A dialog without arguments makes UdpProxyEditFragment treat the entry as a new proxy.
        if (item.getItemId() == R.id.menu_add) {
            FragmentManager fragmentManager = getFragmentManager();
            IptvUtils.showDialog(fragmentManager, new UdpProxyEditFragment());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the long-press context menu and each row's popup menu. It returns false for
     * unknown items so the caller can fall back.
     */
    private boolean handleContextItem(@NonNull MenuItem item, int position, long id) {
        // Rejects stale requests: the position must be within the current cursor and still hold
        // the same id. A reload can swap the cursor between opening the menu and choosing an item.
        if (position < 0 || position >= adapter.getCount())
            return false;
        if (adapter.getItemId(position) != id)
            return false;

        final int itemId = item.getItemId();

        // Values are read before the branch because after a delete the row is gone from the
        // provider; the edit branch passes them as dialog arguments.
        String name = adapter.getName(position);
        String host = ProxyCursorAdapter.getHost(adapter, position);
        int port = ProxyCursorAdapter.getPort(adapter, position);
        int type = ProxyCursorAdapter.getType(adapter, position);

        if (itemId == R.id.menu_option_edit) {
            FragmentManager fragmentManager = getFragmentManager();
            UdpProxyEditFragment fragment = new UdpProxyEditFragment();

            Bundle args = new Bundle();
            // Keys match what UdpProxyEditFragment reads. A non-null bundle switches that dialog
            // into edit mode, and its save path then updates this id instead of inserting a row.
            args.putLong(BaseColumns._ID, id);
            args.putString("name", name);
            args.putString("host", host);
            args.putInt("port", port);
            args.putInt("type", type);

            fragment.setArguments(args);
            IptvUtils.showDialog(fragmentManager, fragment);
            return true;
        } else if (itemId == R.id.menu_option_delete) {
            Context context = getContext();
            // Deletes the single row by appending the id to the table uri.
            Uri uri = ContentUris.withAppendedId(ProviderContract.getUris().udpProxiesUri(), id);
            context.getContentResolver().delete(uri, null, null);

            if (IptvUtils.getProxyId(context) == id) {
                // The deleted proxy was selected: select the remaining one with the highest id
                CursorAdapter adapter = this.adapter;
                int count = adapter.getCount();
                int newPosition = -1;
                long maxId = 0L;
                if (count > 0) {
                    // The adapter's cursor can still hold the deleted row, so its id is skipped.
                    // The highest remaining id wins, and because maxId starts at 0 only positive
                    // ids qualify. For example, ids 3, 7, 5 with 7 deleted give maxId 5 at
                    // position 2.
                    for (int i = 0; i < count; i++) {
                        long proxyId = adapter.getItemId(i);
                        if (proxyId != id) {
                            if (proxyId > maxId) {
                                maxId = proxyId;
                                newPosition = i;
                            }
                        }
                    }
                }
                if (newPosition >= 0) {
                    long proxyId = this.adapter.getItemId(newPosition);
                    host = ProxyCursorAdapter.getHost(this.adapter, newPosition);
                    port = ProxyCursorAdapter.getPort(this.adapter, newPosition);
                    type = ProxyCursorAdapter.getType(this.adapter, newPosition);
                    // Saves the replacement the same way a row click would.
                    IptvUtils.saveProxy(context, proxyId, host, port, type);
                } else {
                    // If there are no udp proxies left, revert to empty default
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .remove("proxy_id")
                            .remove("proxy_ip_address")
                            .remove("proxy_port")
                            .remove("proxy_type")
                            .apply();
                }
            }

            return true;
        }

        // Any other menu item is left to the caller.
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(addClickListener);

        TintUtils.tintButtonDrawables(addButton);

        emptyView = view.findViewById(android.R.id.empty);

        // The switch starts from the stored proxy-use flag. Each change writes the flag back and
        // reapplies visibility at once, without waiting for a reload.
        final SwitchCompat switchUse = view.findViewById(R.id.switch_use);
        switchUse.setChecked(AppPreferences.getInstance(getContext()).isProxyUse());
        switchUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences p = AppPreferences.getInstance(requireContext());
                p.setProxyUse(isChecked);

                UdpProxiesFragment.updateVisibility(UdpProxiesFragment.this, isChecked);
            }
        });
    }

    /**
     * A single loader over the whole proxy table, with no projection, selection or sort order, so
     * rows appear in whatever order the provider returns.
     */
    private class ProxyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ProviderContract.getUris().udpProxiesUri(), null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
            // closes the cursors it delivers.
            adapter.swapCursor(cursor);

            // The list should now be shown.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }

            // Visibility is reapplied after each load because the empty view depends on the new
            // row count.
            UdpProxiesFragment.updateVisibility(UdpProxiesFragment.this,
                    AppPreferences.getInstance(getContext()).isProxyUse());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference before the loader closes the cursor. Column indexes
            // keep their old values, since swapCursor only refreshes them for a non-null cursor.
            adapter.swapCursor(null);
        }
    }

    /**
     * Binds proxy rows and tracks which row's radio button is checked. The buttons are not in one
     * RadioGroup, so checkedListener unchecks the previous selection whenever another row is
     * checked.
     */
    private class ProxyCursorAdapter extends CursorAdapter {

        private final LayoutInflater inflater;
        /**
         * Set by swapCursor so that bindView and the static getters avoid looking up column names
         * for each row.
         */
        private int idColumn;
        private int nameColumn;
        private int hostColumn;
        private int portColumn;
        private int typeColumn;

        public ProxyCursorAdapter(Context context) {
            super(context, null, NO_ITEM);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * CursorAdapter.getItem moves the adapter's cursor to the position and returns it, so each
         * of these reads also repositions that cursor.
         */
        public static String getHost(ProxyCursorAdapter adapter, int position) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            return cursor.getString(adapter.hostColumn);
        }

        public static int getPort(ProxyCursorAdapter adapter, int position) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            return cursor.getInt(adapter.portColumn);
        }

        public static int getType(ProxyCursorAdapter adapter, int position) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            return cursor.getInt(adapter.typeColumn);
        }

        @Override
        public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {
            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.description);
            RadioButton radioButton = view.findViewById(R.id.radio_button);

            // A stored proxy id of 0 counts as no selection and binds every row as checked;
            // otherwise only the row whose _ID matches is checked.
            long id = cursor.getLong(idColumn);
            final String host = cursor.getString(hostColumn);
            final String name = cursor.getString(nameColumn);
            int port = cursor.getInt(portColumn);
            long proxyId = IptvUtils.getProxyId(context);
            final boolean isChecked = (id == proxyId) || (proxyId == 0L);

            // A null or empty name falls back to the host, which fits the edit dialog storing an
            // empty name as null.
            title.setText(TextUtils.isEmpty(name) ? host : name);
            description.setText(host + " : " + port);
            // The listener is detached while the bound state is set, so rebinding recycled rows
            // does not run checkedListener and uncheck other rows.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(isChecked);
            radioButton.setOnCheckedChangeListener(checkedListener);

            // The last checked row bound becomes selectedButton, which checkedListener unchecks
            // when another row is picked.
            if (isChecked) {
                selectedButton = radioButton;
            }
        }

        public String getName(int position) {
            Cursor cursor = (Cursor) getItem(position);
            return cursor.getString(nameColumn);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView binds the row through newView or bindView. The tag is reset on every
            // call because recycled views move to new positions.
            View view = super.getView(position, convertView, parent);
            ImageView image = view.findViewById(R.id.context_bar_image);
            // The popup menu click handler reads the position from the tag.
            image.setTag(position);
            return view;
        }

        @NonNull
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The popup listener and tinted icon are set once per inflated view, and recycled
            // views keep them.
            View view = inflater.inflate(R.layout.item_udp_proxy, parent, false);
            ImageView image = view.findViewById(R.id.context_bar_image);
            image.setOnClickListener(menuClickListener);
            Drawable drawable = image.getDrawable();
            image.setImageDrawable(TintUtils.tintWithContext(drawable, context));
            return view;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
                // these columns. Indexes are stored before super.swapCursor, which notifies the
                // list to rebind using them.
                idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                nameColumn = cursor.getColumnIndexOrThrow("name");
                hostColumn = cursor.getColumnIndexOrThrow("host");
                portColumn = cursor.getColumnIndexOrThrow("port");
                typeColumn = cursor.getColumnIndexOrThrow("type");
            }
            return super.swapCursor(cursor);
        }

        private CompoundButton.OnCheckedChangeListener checkedListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Trace: with A selected, the user checks B, so A is unchecked and B is
                        // stored. The nested call caused by unchecking A finds A is still
                        // selectedButton and changes nothing. With nothing selected yet, the
                        // checked button is simply stored.
                        if (selectedButton != buttonView && selectedButton != null) {
                            selectedButton.setChecked(false);
                        }
                        if (!(selectedButton == buttonView && selectedButton != null)) {
                            selectedButton = (RadioButton) buttonView;
                        }
                    }
                };

        private RadioButton selectedButton;

        private final View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                PopupMenu menu = new PopupMenu(context, view);

                Menu menuItems = menu.getMenu();
                menuItems.add(Menu.NONE, R.id.menu_option_edit, 1, R.string.menu_option_edit);
                menuItems.add(Menu.NONE, R.id.menu_option_delete, 2, R.string.menu_option_delete);

                // The position comes from the tag set in getView, and the id is captured now, so
                // handleContextItem can refuse the action if the list changed before an item is
                // picked.
                final int position = (int) view.getTag();
                final long id = ProxyCursorAdapter.this.getItemId(position);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (handleContextItem(item, position, id))
                            return true;
                        return false;
                    }
                });

                menu.show();
            }
        };
    }
}
