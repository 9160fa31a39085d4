/*
 * Restarts the application through the application object reached from the fragment's activity.
 * requireActivity throws if the fragment has been detached by the time this runs.
 */
package ru.bellevio.android.iptv.common.preference;

import ru.bellevio.android.iptv.common.IptvApplication;

/**
 * A {@link Runnable} that triggers app restart when executed.
 */
public final class RestartAppRunnable implements Runnable {

    public final AbstractSettingsFragment fragment;

    public RestartAppRunnable(AbstractSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        IptvApplication.get(fragment.requireActivity()).restart();
    }
}
