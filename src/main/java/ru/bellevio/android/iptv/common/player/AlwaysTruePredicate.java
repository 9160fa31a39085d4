/*
 * Shared stateless predicate whose apply returns true for every argument, null included, so
 * nothing is filtered out.
 */
package ru.bellevio.android.iptv.common.player;

public final class AlwaysTruePredicate implements com.google.android.gms.common.util.g_2 {
    public static final AlwaysTruePredicate INSTANCE = new AlwaysTruePredicate();

    private AlwaysTruePredicate() {
    }

    @Override
    public final boolean apply(Object obj) {
        return true;
    }
}
