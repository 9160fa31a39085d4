/*
 * Consumer that shows a long toast with the hardware decoder error text. The service is reached
 * through the handler's startRunnable, so the toast works without an activity.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.widget.Toast;

import androidx.core.util.Consumer;

public final class HwDecoderErrorConsumer implements Consumer {
    public final PlaybackService.StartPlaybackRunnable.PlaybackErrorListener handler;

    public HwDecoderErrorConsumer(PlaybackService.StartPlaybackRunnable.PlaybackErrorListener handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj) {
        // The argument is ignored. The service is the toast context.
        Toast.makeText(this.handler.startRunnable.service, R.string.toast_hw_decoder_error, Toast.LENGTH_LONG).show();
    }
}
