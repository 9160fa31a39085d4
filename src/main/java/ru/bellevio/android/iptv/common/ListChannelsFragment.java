/*
 * Channel page shown as a vertical list with dividers. onCreate builds the adapter through
 * createAdapter, which sends taps to openChannelSettings and declines long presses. The EPG
 * updates that the base class ties to onStart and onStop are also switched here when the fragment
 * is hidden or shown.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.DividerItemDecoration;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedLinearLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;

public class ListChannelsFragment extends ChannelsRecyclerBaseFragment {

    @Override
    public int getViewMode() {
        // View mode 1 identifies the list layout among the channel fragments.
        return 1;
    }

    private ListChannelsAdapter adapter;

    /**
     * Protected, so a subclass can return a differently configured adapter. The adapter receives
     * the channel-number preference and the current page.
     */
    protected ListChannelsAdapter createAdapter() {
        ListChannelsAdapter adapter = new ListChannelsAdapter(getActivity(),
                getPreferences().isShowChannelNumbers(),
                getPage(), true);

        adapter.setClickListener(new ChannelsRecyclerAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A tap opens the channel settings for the tapped position instead of playing the
                // channel.
                openChannelSettings(position);
            }

            @Override
            public boolean onItemLongClick(Cursor item, View v) {
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        return adapter;
    }

    @Override
    public ListChannelsAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);

        Context context = requireContext();
        recyclerView.setLayoutManager(new ImprovedLinearLayoutManager(context));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = createAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing a fragment does not run onStart or onStop, so the EPG updates are
        // switched here as well.
        if (hidden) {
            adapter.stopEpg();
        } else {
            adapter.startEpg();
        }
    }
}
