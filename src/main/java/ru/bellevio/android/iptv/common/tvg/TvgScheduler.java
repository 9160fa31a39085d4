/*
 * Base for schedulers that keep each channel's current and next program fresh. Subclasses decide
 * when refreshChannels runs through schedule and cancel; refreshChannels updates every entry for
 * the current time, reloads the outdated ones from the EPG cache and returns the earliest time
 * another refresh is needed, or Long.MAX_VALUE when none is.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import epg.cache.EpgCache;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public abstract class TvgScheduler {
    private final boolean useDatabase;
    protected final Context context;

    protected TvgScheduler(@NonNull Context context, boolean useDatabase) {
        this.context = context;
        this.useDatabase = useDatabase;
    }

    public abstract void schedule(@NonNull Collection<CurrentProgram> channels);

    public abstract void cancel();

    protected long refreshChannels(@NonNull CurrentProgram[] programs, @NonNull TvgLoader.Listener listener) {

        long currentTime = System.currentTimeMillis();

        // Outdated entries are keyed by EPG channel, so two entries with the same channel keep
        // only the later one.
        Map<app.epg.Channel, CurrentProgram> outdated = new HashMap<>(programs.length);

        long newUpdateTime = Long.MAX_VALUE;

        // First perform just the simplest updates
        long nextUpdate = Long.MAX_VALUE;
        for (CurrentProgram channel : programs) {
            channel.update(currentTime);
            if (channel.isOutdated()) {
                outdated.put(channel.getChannel(), channel);
            } else {
                nextUpdate = Math.min(nextUpdate, channel.getNextStartTime());
            }
        }

        if (outdated.size() > 0) {
            // Only when the EPG icons preference is on, each logo the cache finds is handed to the
            // matching outdated entry.
            if (AppPreferences.getInstance(context).isEpgIcons()) {
                EpgCache epgCache = EpgCache.getInstance(context);
                Map<app.epg.Channel, String> logos = epgCache.getLogos(outdated.keySet());
                // Set up program icon
                for (Map.Entry<app.epg.Channel, String> entry : logos.entrySet()) {
                    CurrentProgram ch = outdated.get(entry.getKey());

                    if (ch != null) {
                        ch.setTitle(entry.getValue());
                    }
                }
            }

            // Without the database, now and next programs come from the cache; each channel found
            // is removed from outdated and its next start time joins the minimum.
            if (!useDatabase) {
                long now = System.currentTimeMillis();
                Map<app.epg.Channel, EpgCache.NowNext> programsNowNext = EpgCache.getInstance(
                    context).getNowNext(outdated.keySet(), now);
                long loaded = System.currentTimeMillis();

                for (Map.Entry<app.epg.Channel, EpgCache.NowNext> entry : programsNowNext.entrySet()) {
                    CurrentProgram ch = outdated.remove(entry.getKey());

                    if (ch != null) {
                        EpgCache.NowNext program = entry.getValue();
                        ch.setPrograms(program.now, program.next, loaded);
                        ch.update(loaded);
                        newUpdateTime = Math.min(newUpdateTime, ch.getNextStartTime());
                    }
                }
            }

            // Rest of channels without current programs
            long now = System.currentTimeMillis();
            // Whatever is still outdated, including every entry when useDatabase is true, is given
            // no programs and adds nothing to the next update time.
            for (CurrentProgram ch : outdated.values()) {
                ch.setPrograms(null, null, now);
            }

            nextUpdate = Math.min(nextUpdate, newUpdateTime);
        }

        // Example: fresh entries due at 5000 and 8000 ms and a reloaded one due at 2000 ms give
        // 2000; an empty array leaves Long.MAX_VALUE.
        return nextUpdate;
    }
}
