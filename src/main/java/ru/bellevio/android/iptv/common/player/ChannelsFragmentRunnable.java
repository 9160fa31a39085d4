package ru.bellevio.android.iptv.common.player;

public final class ChannelsFragmentRunnable implements Runnable {

    public final MediaControllerChannelsFragment fragment;

    public ChannelsFragmentRunnable(final MediaControllerChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Hides the channel panel when executed; its host then shows the player controller again.
        fragment.hidePanel();
    }
}
