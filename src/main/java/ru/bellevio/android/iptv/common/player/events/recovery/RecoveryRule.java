/*
 * Decides whether a player event should trigger a reconnect: evaluate returns null for no, or a
 * Decision holding an analytics reason and a retry cap.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

@FunctionalInterface
public interface RecoveryRule {
    class Decision {
        String reason;
        int maxRetries;

        public Decision(String reason, int maxRetries) {
            this.reason = reason;
            this.maxRetries = maxRetries;
        }
    }

    Decision evaluate(PlayerEvent event, RecoveryContext context);
}
