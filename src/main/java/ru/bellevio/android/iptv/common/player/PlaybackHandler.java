/*
 * Two-call contract: start plays a command within a context and returns a boolean, and stop ends
 * playback.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public interface PlaybackHandler {
    boolean start(Context context, PlayCommand cmd);

    void stop(Context context);
}
