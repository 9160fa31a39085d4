package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that setParentalControlByName(locked, name) can run later, on whichever
 * thread runs this task.
 */
public final class SetParentalControlTask implements Runnable {
    public final ChannelDbHelper owner;
    public final boolean locked;
    public final String name;

    public SetParentalControlTask(ChannelDbHelper owner, boolean locked, String name) {
        this.owner = owner;
        this.locked = locked;
        this.name = name;
    }

    @Override
    public final void run() {
        owner.setParentalControlByName(locked, name);
    }
}
