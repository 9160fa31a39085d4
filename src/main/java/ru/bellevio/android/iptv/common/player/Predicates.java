package ru.bellevio.android.iptv.common.player;

import com.google.android.gms.common.util.g_2;

/**
 * Shared predicates over remote media items.
 */
public enum Predicates implements g_2 {
    ALWAYS_TRUE;

    @Override
    public boolean apply(Object o) {
        return true;
    }
}
