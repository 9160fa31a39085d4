package ru.bellevio.android.iptv.common.util;

import lib.iptv.core.codec.HexEncoder;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

/**
 * Makes string sort keys. Punctuation is dropped and each letter-and-digit run is prefixed with a
 * space. The result's primary-strength collation key for the default locale is returned as hex
 * text. Collators are rebuilt under the lock whenever the default locale changes.
 */
public class SortKeys {

    private static final Object lock = new Object();

    private static RuleBasedCollator primaryCollator;
    private static RuleBasedCollator secondaryCollator;
    private static Locale cachedLocale;

    public static String toSortKey(String str) {
        final RuleBasedCollator collator;
        synchronized (lock) {
            Locale locale = Locale.getDefault();
            if (!locale.equals(cachedLocale)) {
                cachedLocale = locale;
                primaryCollator = (RuleBasedCollator) Collator.getInstance(locale);
                // Primary strength ignores case and accent differences, so 'Éte' and 'ete' get the
                // same key.
                primaryCollator.setStrength(Collator.PRIMARY);
                primaryCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                secondaryCollator = (RuleBasedCollator) Collator.getInstance(locale);
                secondaryCollator.setStrength(Collator.SECONDARY);
            }

            collator = primaryCollator;
        }

        // The kept characters plus one space per run never exceed the input length plus one; e.g.
        // 'a-b' becomes ' a b', four chars.
        char[] w = new char[str.length() + 1];

        boolean beforeFirst = true;
        int i = 0;
        for (int j = 0; j < str.length(); j++) {
            char c = str.charAt(j);
            if (!Character.isLetterOrDigit(c)) {
                beforeFirst = true;
                continue;
            }

            if (beforeFirst) {
                w[i++] = ' ';
                beforeFirst = false;
            }

            w[i++] = c;
        }

        // Input with no letters or digits collates the empty string.
        CollationKey collationKey = collator.getCollationKey(new String(w, 0, i));
        // The key ends in zero bytes (level separators, terminator). Without them the key of a
        // word's beginning is part of the word's key, as the search's GLOB *key* needs.
        byte[] key = collationKey.toByteArray();
        int end = key.length;
        while (end > 0 && key[end - 1] == 0)
            end--;
        return HexEncoder.encode(java.util.Arrays.copyOf(key, end), true);
    }
}
