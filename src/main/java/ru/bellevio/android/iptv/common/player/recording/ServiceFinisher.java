/*
 * Consumer run once the playback service is available. It stops playback, then stops recording,
 * then closes the dialog's activity if the fragment is still attached to one.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.app.Activity;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackService;

public final class ServiceFinisher implements Consumer<PlaybackService> {


    public final StopRecordDialog fragment;

    public ServiceFinisher(final StopRecordDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void accept(final PlaybackService service) {
        service.requirePlayer().stopPlayback();
        service.stopRecording();
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
