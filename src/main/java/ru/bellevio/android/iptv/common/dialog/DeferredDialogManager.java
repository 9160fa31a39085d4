/*
 * Delays showing a DialogFragment until the host is resumed, keeping one pending show that
 * onResume runs and then clears. The host's onPause and onResume drive the resumed flag, which
 * starts false, so shows requested before the first onResume wait. Each dialog is tagged with its
 * class's simple name and skipped if a fragment with that tag already exists.
 */
package ru.bellevio.android.iptv.common.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.bellevio.android.iptv.common.IptvUtils;

public class DeferredDialogManager
{
    private final FragmentManager fragmentManager;
    private Runnable pendingShow;
    private boolean resumed;

    public DeferredDialogManager(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    static void showIfAbsent(final DeferredDialogManager owner,
            final DialogFragment fragment,
            final boolean allowStateLoss,
            final String tag) {
        if (owner.fragmentManager.findFragmentByTag(tag) == null)
            IptvUtils.showDialogTagged(owner.fragmentManager, fragment, allowStateLoss, tag);
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;

        if (pendingShow != null) {
            pendingShow.run();
            pendingShow = null;
        }
    }

    public void show(final DialogFragment fragment) {
        String dialogTag = fragment.getClass().getSimpleName();

        // While paused, only the latest request is kept, and an earlier pending one is
        // overwritten.
        if (resumed) {
            if (fragmentManager.findFragmentByTag(dialogTag) == null)
                IptvUtils.showDialogTagged(fragmentManager, fragment, false, dialogTag);
        } else
            pendingShow = new FragmentShowRunnable(this, fragment, false, dialogTag);
    }
}
