/*
 * Stand-in for Google Play services helpers (obfuscated com.google.android.gms.cast.framework.f_2):
 * c(uri, map) splits the query string of a URI into the map (names and values URL-decoded as
 * UTF-8); h(array, value) tells whether the array holds the value.
 */
package com.google.android.gms.cast.framework;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Objects;

public final class f_2 {
    private f_2() {
    }

    public static void c(URI uri, Map<String, String> map) {
        String query = uri.getRawQuery();
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : null;
            map.put(decode(name), value != null ? decode(value) : null);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static <T> boolean h(T[] array, T value) {
        if (array == null)
            return false;
        for (T element : array)
            if (Objects.equals(element, value))
                return true;
        return false;
    }
}
