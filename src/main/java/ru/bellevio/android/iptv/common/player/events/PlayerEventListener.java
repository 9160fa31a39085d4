/*
 * Callback that receives each player event a dispatcher or filter forwards.
 */
package ru.bellevio.android.iptv.common.player.events;

public interface PlayerEventListener {
    void onPlayerEvent(PlayerEvent event);
}
