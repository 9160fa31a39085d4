/*
 * Routes a request for access through a PrefsExpiry store: it shows a PIN dialog through the
 * host's dialog manager, calls the listener directly, or does nothing.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.util.PrefsExpiry;

public class AccessGuard {

    protected final Context context;
    protected final ChannelPlayer host;

    public AccessGuard(ChannelPlayer host, Context context, Fragment fragment) {
        this.host = host;
        this.context = context;
    }

    public void requestAccess(PrefsExpiry storage, boolean desiredAccess,
                              PinCodeHelper.PinCodeDialogListener listener, boolean unique) {

        // With no stored value the dialog opens in init mode, whatever unique is.
        if (! storage.hasValue())
            host.getDialogManager().show(ParentalControlAccessControl.createAccessDialog(listener, context, true));
        else if (storage.isExpired() != desiredAccess) {
            if (storage.isExpired()) {
                host.getDialogManager().show(ParentalControlAccessControl.createAccessDialog(listener, context, unique));
            } else listener.onSuccess(host, context);
        }
    }
}
