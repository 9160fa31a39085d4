/*
 * Click listener that starts playback through ProgramDetailsFragment.onPlayClicked, passing the
 * channel options and catch-up options captured at construction plus the clicked view; both option
 * objects are fixed once the listener is built.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.view.View;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class ProgramClickListener implements View.OnClickListener {
    public final ProgramDetailsFragment fragment;
    public final ChannelOptions options;
    public final CatchupOptions catchupOptions;

    public ProgramClickListener(ProgramDetailsFragment fragment, ChannelOptions options, CatchupOptions catchupOptions) {
        this.fragment = fragment;
        this.options = options;
        this.catchupOptions = catchupOptions;
    }

    @Override
    public final void onClick(View view) {
        fragment.onPlayClicked(options, catchupOptions, view);
    }
}
