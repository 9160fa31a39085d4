/*
 * Logs the analytics event "error_vlc_cc_device" each time it receives false and does nothing on
 * true, through one shared stateless instance.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.analytics.Analytics;

public final class CastErrorConsumer implements Consumer {
    public static final CastErrorConsumer INSTANCE = new CastErrorConsumer();

    private CastErrorConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a non-null Boolean: any other type fails the cast, and null fails
        // the unboxing.
        if (!((Boolean) obj).booleanValue()) {
            Analytics.getInstance().logEvent("error_vlc_cc_device");
        }
    }
}
