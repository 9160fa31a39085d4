/*
 * Deferred task that holds a channel's options and passes them to the controller fragment's
 * channel-selected handler once it runs, for example after being posted.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class FragmentStateRunnable implements Runnable {

    public final MediaControllerFragment fragment;
    /**
     * The reference is captured at construction, so a later switch of channel does not replace it.
     */
    public final ChannelOptions state;

    public FragmentStateRunnable(final MediaControllerFragment fragment,
                                 final ChannelOptions state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final void run() {
        // Shows the captured channel on the controller when executed, not at construction.
        fragment.onChannelSelected(state);
    }
}
