/*
 * Wraps the controller refresh as a Runnable, so it can be posted and run later against the
 * activity stored at construction.
 */
package ru.bellevio.android.iptv.common.player;

/**
 * When run, refreshes the activity's media controller.
 */
public final class ShowControllerRunnable implements Runnable {

    public final VideoActivity m_activity;

    public ShowControllerRunnable(VideoActivity activity) {
        m_activity = activity;
    }

    @Override
    public void run() {
        m_activity.mediaController.refresh();
    }
}
