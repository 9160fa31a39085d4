/*
 * Runnable that calls ChannelDbHelper.setParentalControlById with the stored flag and id when it
 * is executed, choosing the row by id.
 */
package ru.bellevio.android.iptv.common.provider;

public final class SetEnabledTask implements Runnable {
    public final ChannelDbHelper owner;
    public final boolean enabled;
    public final long id;

    public SetEnabledTask(ChannelDbHelper owner, boolean enabled, long id) {
        this.owner = owner;
        this.enabled = enabled;
        this.id = id;
    }

    @Override
    public final void run() {
        owner.setParentalControlById(enabled, id);
    }
}
