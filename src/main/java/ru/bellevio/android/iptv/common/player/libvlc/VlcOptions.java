/*
 * Exposes a static set of known option names, holding only network_caching, and a default flags
 * value of zero.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VlcOptions {

    public static Set getKnownOptions() {
        // Returns the shared HashSet itself, so a caller that changes it changes it for every
        // other caller.
        return knownOptions;
    }

    private static Set knownOptions = new HashSet<>(Arrays.asList("network_caching"));

    public final static int DEFAULT_FLAGS = 0;
}
