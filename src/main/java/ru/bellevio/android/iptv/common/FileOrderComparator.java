/*
 * Orders File objects with directories before all other files. Within each group it orders by
 * name, compared after lowercasing. One shared instance is exposed because the comparator keeps no
 * state.
 */
package ru.bellevio.android.iptv.common;

import java.io.File;
import java.util.Comparator;

public final class FileOrderComparator implements Comparator {

    public static final FileOrderComparator INSTANCE = new FileOrderComparator();

    private FileOrderComparator() {
    }

    @Override
    public final int compare(final Object obj, final Object obj2) {
        final File file = (File) obj;
        final File file2 = (File) obj2;

        if (file.isDirectory() != file2.isDirectory()) {
            return file.isDirectory() ? -1 : 1;
        } else {
            // Comparing lowercase copies ignores case, so "b.txt" sorts before "C.m3u".
            // Lowercasing uses the default locale.
            return file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    }
}
