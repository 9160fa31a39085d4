/*
 * EPG update listener that makes the given TvgLoader refresh whenever the cache reports an update.
 */
package ru.bellevio.android.iptv.common.tvg;

import epg.cache.UpdateNotifier;

public final class UpdateListener implements UpdateNotifier.UpdateListener {
    public final TvgLoader manager;

    public UpdateListener(TvgLoader manager) {
        this.manager = manager;
    }

    @Override
    public final void onUpdate() {
        manager.refresh();
    }
}
