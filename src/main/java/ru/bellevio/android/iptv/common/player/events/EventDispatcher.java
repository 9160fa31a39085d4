/*
 * Fans player events out to registered listeners and tracks a media state taken from each event's
 * value, reporting changes to analytics. Each event first updates the state under the object's
 * lock, then goes to every listener in registration order. postEvent feeds events in through this
 * same path.
 */
package ru.bellevio.android.iptv.common.player.events;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.h.j.l0;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.bellevio.android.iptv.common.analytics.Analytics;

public class EventDispatcher implements PlayerEventListener, ListenerRegistry {
    /**
     * Copy-on-write lets listeners add or remove themselves during dispatch; the loop iterates a
     * snapshot, so a listener removed mid-dispatch still gets the current event.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private int mediaState = 1;

    public EventDispatcher() {
    }

    public EventDispatcher(PlayerEventListener... listeners) {
        for (PlayerEventListener listener: listeners) {
            addListener(listener);
        }
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        // A null listener throws NullPointerException; adding a listener that is already present
        // does nothing.
        Objects.requireNonNull(listener);
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListener(PlayerEventListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Synthetic event posting used by restore connection controller.
     */
    public void postEvent(PlayerEvent event) {
        onPlayerEvent(event);
    }
    public final @NonNull synchronized int getMediaState() {
        return mediaState;
    }

    protected void updateMediaState(PlayerEvent event) {
        synchronized (this) {
            int value = event.getValue();
            // Events with value 0 carry no state, and a repeat of the current state is skipped, so
            // analytics hears only real changes: Opening then Buffering, both 3, reports once.
            if (value != 0 && value != mediaState) {
                mediaState = value;
                Analytics.getInstance().setUserProperty(
                        "media_state", l0.s(mediaState));
            }
        }
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        updateMediaState(event);
        for (PlayerEventListener listener: listeners) {
            listener.onPlayerEvent(event);
        }
    }
}
