/*
 * Runnable that calls ChannelDbHelper.setLogo with the stored Uri and selection string when run.
 * The work it does is a logo update.
 */
package ru.bellevio.android.iptv.common.provider;

import android.net.Uri;

public final class DeleteUriTask implements Runnable {
    public final ChannelDbHelper owner;
    public final Uri uri;
    public final String selection;

    public DeleteUriTask(ChannelDbHelper owner, Uri uri, String selection) {

        this.owner = owner;
        this.uri = uri;
        this.selection = selection;
    }

    @Override
    public final void run() {
        owner.setLogo(uri, selection);
    }
}
