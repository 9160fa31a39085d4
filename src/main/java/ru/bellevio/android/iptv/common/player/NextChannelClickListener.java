/*
 * Handles a tap on the next button by asking the controller's player controller for the next
 * channel, then showing the media controls again with their timeout.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class NextChannelClickListener implements View.OnClickListener {
    public final MediaControllerFragment controller;

    public NextChannelClickListener(MediaControllerFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // The next button: the channel after the current one.
        controller.getPlayerController().nextChannel();
        controller.showControllerWithTimeout();
    }
}
