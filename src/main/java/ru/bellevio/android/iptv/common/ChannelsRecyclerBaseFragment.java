/*
 * Ties the adapter's EPG updates to the fragment's started state, starting them after onStart and
 * stopping them before onStop.
 */
package ru.bellevio.android.iptv.common;

public abstract class ChannelsRecyclerBaseFragment extends ChannelsRecyclerFragment {

    @Override
    public void onStart() {
        super.onStart();
        getAdapter().startEpg();
    }

    @Override
    public void onStop() {
        getAdapter().stopEpg();
        super.onStop();
    }
}
