package ru.bellevio.android.iptv.common.service.http;

import android.content.Intent;

/**
 * A screen that plays channels through the local relay. It gets the play intent back with the
 * relay's local URI as data.
 */
public interface HttpServiceCallbacks {

    void playFromIntent(Intent intent);

    void onPlaylistUpdated();
}
