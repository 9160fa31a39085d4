/*
 * Casts its argument to VideoActivity and calls showVolume with the int captured at construction.
 * Any other host type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.VideoActivity;

public final /* synthetic */ class VideoSelectConsumer implements Consumer {
    public final /* synthetic */ int type;

    public VideoSelectConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object o) {
        ((VideoActivity) (PlayerHost) o).showVolume(this.type);
    }
}
