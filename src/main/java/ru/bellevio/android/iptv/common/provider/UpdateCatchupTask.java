package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that markRecent(id, template, format) can run later on another thread.
 */
public final class UpdateCatchupTask implements Runnable {
    public final ChannelDbHelper owner;
    public final long id;
    public final String template;
    public final String format;

    public UpdateCatchupTask(ChannelDbHelper owner, long id, String template, String format) {
        this.owner = owner;
        this.id = id;
        this.template = template;
        this.format = format;
    }

    @Override
    public final void run() {
        owner.markRecent(id, template, format);
    }
}
