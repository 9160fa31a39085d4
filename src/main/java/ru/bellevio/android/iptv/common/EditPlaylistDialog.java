package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.util.PlaylistLauncher;

/**
 * Edits a saved playlist (argument "playlist"). A changed URL is loaded again on next open; the
 * current playlist (argument "is_active") is opened again so the channels follow the edit.
 */
public class EditPlaylistDialog extends PlaylistDialogFragment {

    @Override
    protected void onSubmit(Playlist result) {
        save(this, result);
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.menu_option_edit);
    }

    static void save(Fragment fragment, Playlist result) {
        Bundle args = fragment.requireArguments();
        Playlist old = args.getParcelable("playlist");
        boolean urlChanged = old == null || !TextUtils.equals(old.getUrl(), result.getUrl());
        FragmentActivity activity = fragment.requireActivity();
        PlaylistRepository.getInstance(activity).updatePlaylist(result.getId(), result, urlChanged);
        if (args.getBoolean("is_active"))
            PlaylistLauncher.openPlaylist(activity, result);
    }
}
