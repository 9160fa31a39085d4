/*
 * Task for a channels fragment observer: it relayouts the fragment, shows the
 * channels-and-categories view, and outside touch mode notifies the channel adapter of the
 * selection.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.view.View;

import ru.bellevio.android.iptv.common.util.FileUtils;

public final class ScheduleHiddenRunnable implements Runnable {

    public final MediaControllerChannelsFragment.TvgObserver holder;
    public final Context context;

    public ScheduleHiddenRunnable(final MediaControllerChannelsFragment.TvgObserver holder,
                                    final Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void run() {
        holder.outer.relayout();
        holder.outer.channelsAndCategories.setVisibility(View.VISIBLE);
        // Unlike ChannelsViewUpdater, the view is shown in every mode here, and only non-touch
        // mode also pushes the selection.
        if (!FileUtils.isTouchMode(context)) {
            holder.outer.getChannelsFragment().getAdapter().notifySelection(true, false);
        }
    }
}
