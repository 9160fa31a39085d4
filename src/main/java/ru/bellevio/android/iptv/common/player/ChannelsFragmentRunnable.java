package ru.bellevio.android.iptv.common.player;

public final class ChannelsFragmentRunnable implements Runnable {

    public final MediaControllerChannelsFragment fragment;

    public ChannelsFragmentRunnable(final MediaControllerChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Switches the fragment back to the player controller when executed.
        fragment.showPlayerController();
    }
}
