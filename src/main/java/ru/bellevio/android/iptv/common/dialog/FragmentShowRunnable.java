/*
 * Captures one deferred dialog show for DeferredDialogManager. run re-checks through showIfAbsent
 * when it finally executes, so a dialog with the same tag added in the meantime is not shown
 * twice.
 */
package ru.bellevio.android.iptv.common.dialog;

import androidx.fragment.app.DialogFragment;

class FragmentShowRunnable implements Runnable {
    final DeferredDialogManager owner;
    final DialogFragment fragment;
    final boolean allowStateLoss;
    final String tag;

    FragmentShowRunnable(
            final DeferredDialogManager owner,
            final DialogFragment fragment,
            final boolean allowStateLoss,
            final String tag) {
        this.owner = owner;
        this.fragment = fragment;
        this.allowStateLoss = allowStateLoss;
        this.tag = tag;
    }

    @Override
    public void run() {
       DeferredDialogManager.showIfAbsent(owner, fragment, allowStateLoss, tag);
    }
}
