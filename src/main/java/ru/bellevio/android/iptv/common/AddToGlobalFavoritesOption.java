/*
 * Reuses the move-to-category dialog flow to add channels to global favorites. The parcelled
 * "request" argument is applied through ChannelDbHelper.applyFavorites, and the channel ids it
 * returns are passed to moveChannels.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;

import java.util.List;

import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

public class AddToGlobalFavoritesOption extends MoveToCategoryDialog {
    @Override
    protected int getTitleResId() {
        return R.string.channel_option_add_to_global_favorites;
    }

    @Override
    protected void moveChannelsFromArguments() {
        final Bundle arguments = getArguments();

        ChannelsRecyclerAdapter.GlobalFavoriteRequest request =
                arguments.getParcelable("request");

        ChannelDbHelper dbHelper = new ChannelDbHelper(requireContext());
        List<Long> ids = dbHelper.applyFavorites(request);

        // An empty result skips moveChannels entirely, so nothing is moved when applyFavorites
        // returns no ids.
        if (!ids.isEmpty()) {
            long[] channelIds = new long[ids.size()];
            int idx = 0;
            for (long pos : ids) channelIds[idx++] = pos;

            moveChannels(channelIds);
        }
    }
}
