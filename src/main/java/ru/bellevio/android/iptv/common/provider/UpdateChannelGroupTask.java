package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that setParentalControlByName(flag, name) can run later, on whichever
 * thread runs this task.
 */
public final class UpdateChannelGroupTask implements Runnable {
    public final ChannelDbHelper owner;
    public final boolean flag;
    public final String name;

    public UpdateChannelGroupTask(ChannelDbHelper owner, boolean flag, String name) {
        this.owner = owner;
        this.flag = flag;
        this.name = name;
    }

    @Override
    public final void run() {
        owner.setParentalControlByName(flag, name);
    }
}
