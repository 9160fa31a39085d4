/*
 * Pairs a resolved playback uri with the channel options it came from, plus an optional recording
 * start and an optional start position. It round-trips through an Intent: writeToIntent stores the
 * channel extras, the uri as data and sentinels for the optional values, and parseIntent reads
 * them back. Equality ignores the uri and the start position, and compares the channel, the
 * catchup selection and the recording start.
 */
package ru.bellevio.android.iptv.common.player.playback;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;

public class PlayCommand {
    private final Uri uri;
    private ChannelOptions channelOptions;
    private final Long recordingStartTime;
    private Long startPosition = null;

    public PlayCommand(@NonNull Uri uri, ChannelOptions channelOptions, @Nullable Long recordingStartTime) {
        this.uri                = uri;
        this.channelOptions     = channelOptions;
        this.recordingStartTime = recordingStartTime;
    }

    /**
     * Returns null unless both the channel url extra and the intent data exist. A recording start
     * of 0 and a start position of -1 mean absent; writeToIntent writes -1 for a missing start
     * position.
     */
    public static PlayCommand parseIntent(Intent i) {
        ChannelOptions o = ChannelOptions.fromIntent(i);
        if (o == null) return null;

        Uri data = i.getData();
        if (data == null) return null;

        long recordingStartTimeIn = i.getLongExtra("recordingStartTime", 0);

        PlayCommand r = new PlayCommand(data, o,
                (recordingStartTimeIn != 0 ? (Long) recordingStartTimeIn : null));

        long startPosition = i.getLongExtra("startPosition", -1);
        if (startPosition != -1) r.setStartPosition(startPosition);

        return r;
    }

    public boolean isSameAs(PlayCommand cmd) {
        return cmd != null &&
                channelOptions.isSameChannel(cmd.channelOptions) &&
                CatchupOptions.sameOptions(channelOptions.getCatchupOptions(),
                        cmd.channelOptions.getCatchupOptions());
    }

    public ChannelOptions getChannelOptions() {
        return channelOptions;
    }

    /**
     * Hashes the database url, then XORs in the catchup program id, truncated to int, when a
     * selection exists. The same channel at different programs therefore usually hashes
     * differently.
     */
    public int channelHash() {
        ChannelOptions o = channelOptions; // short alias, used for readability
        int hash = o.getDbUrl().hashCode();

        CatchupOptions catchupOptions = o.getCatchupOptions();
        if (catchupOptions != null) hash ^= (int)catchupOptions.getProgram().getProgramId();

        return hash;
    }

    @Nullable
    public Long getRecordingStartTime() {
        return recordingStartTime;
    }

    @Nullable
    public Long getStartPosition() {
        return startPosition;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public boolean hasRecordingStartTime() {
        return recordingStartTime != null;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void writeToIntent(Intent i) {
        channelOptions.fillIntent(i);
        i.setData(uri);
        // -1 stands for no start position, and parseIntent turns it back into null.
        i.putExtra("startPosition", startPosition != null ? startPosition : -1 );
        i.putExtra("recordingStartTime", recordingStartTime);
    }


    @Override
    public boolean equals(Object o) {
        // Requires the exact class, so a subclass instance never compares equal.
        if (o == null || !o.getClass().equals(PlayCommand.class)) return false;

        if (o == this) return true;

        PlayCommand other = (PlayCommand)o;

        return IptvUtils.objectsEqual(recordingStartTime, other.recordingStartTime) && isSameAs(other);
    }

    @Override
    public int hashCode() {
        // Uses only recordingStartTime, which equals also compares, so equal commands always share
        // a hash.
        return Arrays.hashCode(new Object[]{recordingStartTime});
    }

    @NonNull
    @Override
    public String toString() {
        return uri + "|" + startPosition + "|" + channelOptions + "|record=" + recordingStartTime;
    }
}
