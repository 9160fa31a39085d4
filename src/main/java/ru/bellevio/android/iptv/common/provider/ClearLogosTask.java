/*
 * Runnable that calls ChannelDbHelper.clearLogos when run, so the call can be given to a thread or
 * executor.
 */
package ru.bellevio.android.iptv.common.provider;

public final class ClearLogosTask implements Runnable {
    public final ChannelDbHelper owner;

    public ClearLogosTask(ChannelDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearLogos();
    }
}
