/*
 * Holds back handing a PlayCommand to MediaControllerFragment.setPlaylistItem until the runnable
 * is executed. Both the fragment and the command are fixed at construction.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class MediaControllerPlayRunnable implements Runnable {
    public final MediaControllerFragment fragment;
    public final PlayCommand command;

    public MediaControllerPlayRunnable(MediaControllerFragment fragment, PlayCommand command) {
        this.fragment = fragment;
        this.command = command;
    }

    @Override
    public final void run() {
        this.fragment.setPlaylistItem(this.command);
    }
}
