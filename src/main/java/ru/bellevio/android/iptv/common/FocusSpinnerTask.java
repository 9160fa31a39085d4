package ru.bellevio.android.iptv.common;

/**
 * Gives the focus back to the playlist spinner once its click has been handled.
 */
public final class FocusSpinnerTask implements Runnable {
    private final NavigationChannelsActivity activity;

    public FocusSpinnerTask(NavigationChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestSpinnerFocus();
    }
}
