/*
 * Task for a channels fragment observer: in touch mode it shows the channels-and-categories view,
 * then it relayouts the fragment in every case.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.view.View;

import ru.bellevio.android.iptv.common.util.FileUtils;

public final class ChannelsViewUpdater implements Runnable {

    public final MediaControllerChannelsFragment.TvgObserver holder;
    public final Context context;

    public ChannelsViewUpdater(final MediaControllerChannelsFragment.TvgObserver holder, final Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void run() {
        // Outside touch mode the view's visibility is left as it is.
        if (FileUtils.isTouchMode(context)) {
            holder.outer.channelsAndCategories.setVisibility(View.VISIBLE);
        }
        holder.outer.relayout();
    }
}
