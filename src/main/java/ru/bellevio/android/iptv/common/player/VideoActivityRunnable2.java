package ru.bellevio.android.iptv.common.player;

/**
 * When run, refreshes the activity's media controller.
 */
public final class VideoActivityRunnable2 implements Runnable {

    public final VideoActivity m_activity;

    public VideoActivityRunnable2(VideoActivity activity) {
        m_activity = activity;
    }

    @Override
    public void run() {
        m_activity.mediaController.refresh();
    }
}
