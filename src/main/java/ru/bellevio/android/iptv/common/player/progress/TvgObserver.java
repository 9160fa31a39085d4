/*
 * Lifecycle observer that casts each changed value to CurrentProgramHolder and passes it to the
 * controller's setProgramInfo; other value types throw ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;

public final class TvgObserver implements Observer {

    public final ProgressController owner;

    public TvgObserver(ProgressController owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object input) {
        this.owner.setProgramInfo((CurrentProgramHolder) input);
    }
}
