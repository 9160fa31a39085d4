/*
 * Stateless shared Consumer that sets the dialog callbacks of whatever ILibVLC instance it
 * receives to null; the private constructor leaves INSTANCE as the only instance.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.interfaces.ILibVLC;

public final class DialogCallbackClearer implements Consumer {
    public static final DialogCallbackClearer INSTANCE = new DialogCallbackClearer();

    private DialogCallbackClearer() {}

    @Override
    public final void accept(Object obj) {
        Dialog.setCallbacks((ILibVLC) obj, null);
    }
}
