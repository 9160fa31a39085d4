/*
 * Channel page shown as tiles. The recycler gets equal padding on all sides and an auto-fitting
 * grid whose column width comes from the channel_tile_width dimension. onCreate builds a
 * TileChannelsAdapter from the channel-number preference and the page.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.widget.recycler.AutoFitGridLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.TileChannelsAdapter;

public class TileChannelsFragment extends ChannelsRecyclerBaseFragment {
    @Override
    public int getViewMode() {
        // View mode 3 identifies the tile layout among the channel fragments.
        return 3;
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);

        int padding = getResources().getDimensionPixelSize(R.dimen.channel_tile_padding);
        // The padding is set on the recycler itself, so the tiles are inset from every edge by
        // channel_tile_padding.
        recyclerView.setPadding(padding, padding, padding, padding);

        // Unlike the grid fragment, the column width here is a fixed dimension resource and does
        // not depend on the launcher icon size.
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.channel_tile_width);

        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(getContext(), columnWidth);
        recyclerView.setLayoutManager(layoutManager);
    }

    private TileChannelsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showChannelNumbers = getPreferences().isShowChannelNumbers();
        adapter = new TileChannelsAdapter(getActivity(), showChannelNumbers, getPage());
    }

    @Override
    public ChannelsAdapter getAdapter() {
        return adapter;
    }
}
