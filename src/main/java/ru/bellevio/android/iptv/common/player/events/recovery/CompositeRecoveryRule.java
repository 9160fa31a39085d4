/*
 * Chains recovery rules and returns the first non-null Decision in constructor order, or null when
 * none match or the list is empty, so earlier rules take precedence.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public class CompositeRecoveryRule implements RecoveryRule {

    private final RecoveryRule[] rules;

    public CompositeRecoveryRule(RecoveryRule... rules) {
        this.rules = rules;
    }

    @Override
    public Decision evaluate(PlayerEvent event, RecoveryContext context) {
        for (RecoveryRule rule : rules) {
            Decision decision = rule.evaluate(event, context);
            if (decision != null) return decision;
        }
        return null;
    }
}
