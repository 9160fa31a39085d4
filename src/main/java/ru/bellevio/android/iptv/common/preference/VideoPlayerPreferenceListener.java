/*
 * Rebuilds the fragment's video-player preferences only when the "use_external_player" key changes
 * and ignores every other key. Calling equals on the constant first means a null key is simply
 * ignored.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.SharedPreferences;

import java.util.Objects;

public final class VideoPlayerPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final AbstractSettingsFragment fragment;

    public VideoPlayerPreferenceListener(AbstractSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        AbstractSettingsFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        if ("use_external_player".equals(key)) {
            fragment.setupVideoPlayerPreferences();
        }
    }
}
