/*
 * Given a target PlaybackController, calls switchSession on the captured controller with the
 * stored seek event and position, handing the session over to that target.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class SwitchSessionConsumer implements Consumer {
    public final PlaybackController.SeekPosition event;
    public final long position;
    public final PlaybackController controller;

    public SwitchSessionConsumer(PlaybackController controller, PlaybackController.SeekPosition event,
        long position) {
        this.controller = controller;
        this.event = event;
        this.position = position;
    }

    @Override
    public final void accept(Object target) {
        PlaybackController controller = this.controller;

        controller.switchSession(event, position, (PlaybackController)target);
    }
}
