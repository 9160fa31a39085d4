/*
 * Shared preference click listener that releases the LibVlcHolder, so the next use of LibVLC
 * starts from a fresh instance held there.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.player.libvlc.LibVlcHolder;

public final class LibVlcResetClickListener implements Preference.OnPreferenceClickListener {
    public static final LibVlcResetClickListener INSTANCE = new LibVlcResetClickListener();

    private LibVlcResetClickListener() {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        LibVlcHolder.release();
        // Returning true marks the click as handled.
        return true;
    }
}
