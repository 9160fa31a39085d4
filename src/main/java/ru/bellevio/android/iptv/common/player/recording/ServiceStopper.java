/*
 * Consumer with a single shared instance that asks the playback service to start recording once it
 * is available.
 */
package ru.bellevio.android.iptv.common.player.recording;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackService;

public final class ServiceStopper implements Consumer<PlaybackService> {


    public static final ServiceStopper INSTANCE = new ServiceStopper();

    private ServiceStopper() {
        // noop
    }

    @Override
    public final void accept(final PlaybackService service) {
        service.startRecording();
    }

}
