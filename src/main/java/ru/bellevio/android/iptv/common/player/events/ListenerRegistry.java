/*
 * Lets event listeners be attached to and detached from an event source.
 */
package ru.bellevio.android.iptv.common.player.events;

public interface ListenerRegistry {
    void addListener(PlayerEventListener listener);
    void removeListener(PlayerEventListener listener);
}
