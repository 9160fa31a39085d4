/*
 * Channel page shown as an auto-fitting grid. onCreate builds a GridChannelsAdapter from the
 * channel-number preference and the page, and setupRecyclerView derives the column width from the
 * launcher's large icon size.
 */
package ru.bellevio.android.iptv.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.widget.recycler.AutoFitGridLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.GridChannelsAdapter;

public class GridChannelsFragment extends ChannelsRecyclerBaseFragment {

    @Override
    public int getViewMode() {
        // View mode 2 identifies the grid; the list fragment returns 1 and the tile fragment
        // returns 3.
        return 2;
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int iconSize = activityManager.getLauncherLargeIconSize();
        // Columns are five thirds of the launcher's large icon size, using integer division. For
        // example, a 100 px icon gives 500 / 3 = 166 px columns.
        int columnWidth = (iconSize * 5 / 3);

        // AutoFitGridLayoutManager receives only the column width, and the column count is left to
        // it.
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(getContext(), columnWidth);
        recyclerView.setLayoutManager(layoutManager);
    }

    private GridChannelsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showChannelNumbers = getPreferences().isShowChannelNumbers();
        adapter = new GridChannelsAdapter(getActivity(), showChannelNumbers, getPage());
    }

    @Override
    public ChannelsAdapter getAdapter() {
        return adapter;
    }
}
