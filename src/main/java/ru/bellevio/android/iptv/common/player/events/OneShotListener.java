package ru.bellevio.android.iptv.common.player.events;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Set;

/**
 * A utility class to implement a one-shot listener that automatically removes itself from the
 * listener registry after receiving one of the specified event(s) or in case of Stopped or Error events.
 * The specified events are matched by enum value.
 */
public abstract class OneShotListener implements PlayerEventListener {
    /**
     * A weak reference, so this listener does not keep its registry reachable.
     */
    private final WeakReference<ListenerRegistry> source;
    private final Set<PlayerEvent> events;

    protected OneShotListener(ListenerRegistry mediaPlayer, PlayerEvent event, PlayerEvent... events) {
        source = new WeakReference<>(mediaPlayer);
        // The separate first parameter means at least one event is always given.
        this.events = EnumSet.of(event, events);
        // Registers in the constructor, so creating the object is enough to start listening.
        mediaPlayer.addListener(this);
    }

    @Override
    public final void onPlayerEvent(PlayerEvent event) {
        if (events.contains(event)) {
            onMatch();
            ListenerRegistry p = source.get();
            if (p != null) {
                p.removeListener(this);
            }
        }
        // Stopped and Error remove the listener even if they were not listed. In that case onMatch
        // is not called.
        if (event == PlayerEvent.Stopped || event == PlayerEvent.Error) {
            ListenerRegistry p = source.get();
            if (p != null) {
                p.removeListener(this);
            }
        }
}

    protected abstract void onMatch();
}
