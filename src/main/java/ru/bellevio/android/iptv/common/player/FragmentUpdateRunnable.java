package ru.bellevio.android.iptv.common.player;

public final class FragmentUpdateRunnable implements Runnable {

    public final MediaControllerFragment fragment;

    public FragmentUpdateRunnable(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Shows the controller with a fresh timeout when executed.
        fragment.showControllerWithTimeout();
    }
}
