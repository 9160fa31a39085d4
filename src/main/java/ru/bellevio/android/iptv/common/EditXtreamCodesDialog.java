/*
 * Edits a saved Xtream Codes playlist in the Xtream Codes form, titled as an edit, and saves it
 * through EditPlaylistDialog.save.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import ru.bellevio.android.iptv.common.loader.Playlist;

/**
 * Edits a saved Xtream Codes playlist, like {@link EditPlaylistDialog}.
 */
public class EditXtreamCodesDialog extends XtreamCodesPlaylistDialog {

    @Override
    protected void onSubmit(Playlist result) {
        // Reads this dialog's own "playlist" and "is_active" arguments; a missing playlist counts
        // as a changed URL.
        EditPlaylistDialog.save(this, result);
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.menu_option_edit);
    }
}
