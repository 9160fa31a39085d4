/*
 * Adapts the controller's updateActivityState to a Consumer, so it can be passed wherever a
 * callback is expected; each accepted object must be a PlayerHost or the cast throws.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final /* synthetic */ class ActivityStateConsumer implements Consumer {

    public final VlcPlaybackController controller;

    public /* synthetic */ ActivityStateConsumer(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final void accept(Object obj) {
        controller.updateActivityState((PlayerHost) obj);
    }
}
