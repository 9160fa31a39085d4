/*
 * Holds a service and start parameters and, when run, calls doStartPlayback with them, so starting
 * playback can be posted as a task.
 */
package ru.bellevio.android.iptv.common.player;

public final class StartPlaybackRunnable implements Runnable {
    public final PlaybackService m_service;
    public final PlayerStartParams m_playerStartParams;

    public StartPlaybackRunnable(PlaybackService service, PlayerStartParams playerStartParams) {
        m_service = service;
        m_playerStartParams = playerStartParams;
    }

    @Override
    public void run() {
        m_service.doStartPlayback(m_playerStartParams);
    }
}
