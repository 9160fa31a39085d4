package ru.bellevio.android.iptv.common.player;

public final class FragmentUpdateRunnable implements Runnable {

    public final MediaControllerFragment fragment;

    public FragmentUpdateRunnable(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Refreshes the fragment's state when executed.
        fragment.updateState();
    }
}
