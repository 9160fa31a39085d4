/*
 * Clears VLC dialog callbacks on the LibVLC instance it receives by passing null to
 * Dialog.setCallbacks, through one shared stateless instance.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.interfaces.ILibVLC;

public final class ClearDialogCallbacksConsumer implements Consumer {
    public static final ClearDialogCallbacksConsumer INSTANCE = new ClearDialogCallbacksConsumer();

    private ClearDialogCallbacksConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be an ILibVLC, or the cast throws.
        Dialog.setCallbacks((ILibVLC) obj, null);
    }
}
