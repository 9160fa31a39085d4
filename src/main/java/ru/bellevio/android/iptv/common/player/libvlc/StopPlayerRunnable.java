/*
 * When run, builds a StopPlayerConsumer for the MediaPlayer captured at construction and posts it
 * with code 9 to the host returned by getSeekController, which must be a ServiceDispatcher. The
 * player is fixed when the runnable is created, so it is the one handed to the consumer.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.service.ServiceDispatcher;
import ru.bellevio.android.iptv.common.player.service.ServiceHost;

public final class StopPlayerRunnable implements Runnable {

    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;

    public StopPlayerRunnable(VlcPlaybackController vlcPlaybackController, MediaPlayer mediaPlayer) {
        this.controller = vlcPlaybackController;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run() {
        PlaybackController ctrl = controller;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        ServiceHost serviceHost = ctrl.getSeekController();
        StopPlayerConsumer stopConsumer = new StopPlayerConsumer(mediaPlayer);
        ((ServiceDispatcher) serviceHost).post(9, stopConsumer);
    }
}
