/*
 * Static helpers that build and carry catchup settings and turn play commands into catchup or live
 * ones. Settings come from M3U info lines, intents and database cursors, or from the playlist
 * merged with per-channel values. resolveOptions settles autodetection, and fromPlaylist wraps its
 * result with a position and programme into CatchupOptions. toCatchupStream shifts playback inside
 * the archive and falls back to toLiveStream when the target time is in the future;
 * applyStartPosition uses it to honour a one-time start position from launch parameters.
 */
package ru.bellevio.android.iptv.common.catchup;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import epg.cache.Program;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;

public final class CatchupUtils {

    /**
     * Autodetect with no template; days -1 is the same value readFromIntent falls back to when no
     * days extra is present.
     */
    public static final CatchupSettings DEFAULT_OPTIONS = new CatchupSettings(CatchupType.AUTODETECT, null, -1);

    @Nullable
    public static CatchupOptions fromPlaylist(
            @NonNull Playlist playlist,
            @NonNull ChannelOptions channelOptions,
            long position,
            long now,
            Program program
    ) {
        // A null result means the merged settings give no usable catchup type, so this channel
        // gets no catchup options.
        CatchupSettings options = resolveOptions(playlist, channelOptions.getCatchupSettings());
        if (options == null)
            return null;

        return new CatchupOptions(options.getType(), options.getDays(),
                options.getTemplate(), playlist.getUrl(), now, position, program);
    }

    /**
     * Parses only when the builder already has settings of type AUTODETECT and an info line.
     * Otherwise the builder keeps settings with the same values.
     */
    public static Playlist.Builder applyM3uCatchup(Playlist.Builder builder) {

        CatchupSettings previousCatchupSettings = builder.getCatchupSettings();
        if (previousCatchupSettings == null)
            return builder;

        CatchupType type = previousCatchupSettings.getType();
        String template = previousCatchupSettings.getTemplate();
        int days = previousCatchupSettings.getDays();

        String infoLine = builder.getInfoLine();
        if (infoLine != null && previousCatchupSettings.getType() == CatchupType.AUTODETECT) {
            // Example: the info line 'Name|catchup=flussonic catchup-days=3|more' yields the
            // segment 'catchup=flussonic catchup-days=3', after skipping the leading bar and
            // cutting at the next bar.
            int catchupIndex = infoLine.indexOf("|catchup=");
            if (catchupIndex != -1) {
                String catchupOptionsLine = infoLine.substring(catchupIndex + 1);
                int endIndex = catchupOptionsLine.indexOf("|");
                if (endIndex != -1)
                    catchupOptionsLine = catchupOptionsLine.substring(0, endIndex);

                // Tokens are separated by spaces. Empty tokens from repeated spaces and tokens
                // without '=' are skipped, and only the first '=' splits key from value.
                String[] optionValues = catchupOptionsLine.split(" ");
                for (String optionValue : optionValues) {
                    int chunk = optionValue.indexOf('=');
                    if (chunk == -1)
                        continue;

                    String key = optionValue.substring(0, chunk).trim();
                    String value = optionValue.substring(chunk + 1).trim();
                    try {
                        if (key.equalsIgnoreCase("catchup")) {
                            type = CatchupType.parse(value);
                        } else if (key.equalsIgnoreCase("catchup-source")) {
                            template = value;
                        } else if (key.equalsIgnoreCase("catchup-days")) {
                            days = Integer.parseInt(value);
                        }
                    } catch (Exception ignored) {
                        // an invalid value keeps the previous setting
                    }
                }
                // Removes the parsed segment with its leading bar, so the example becomes
                // 'Name|more'; every identical occurrence is removed.
                infoLine = infoLine.replace("|" + catchupOptionsLine, "");
                builder.setInfoLine(infoLine);
            }
        }

        // Settings are rebuilt from the possibly updated type, template and days only when a type
        // is present.
        if (type != null)
            builder.setCatchupSettings(new CatchupSettings(type, template, days));

        return builder;
    }

    /**
     * Type -1 marks a missing extra, in which case defOptions is returned as is; the keys match
     * writeToIntent.
     */
    public static CatchupSettings readFromIntent(Intent intent, CatchupSettings defOptions) {
        int type = intent.getIntExtra("catchupSettings.type", -1);
        if (type == -1)
            return defOptions;

        return new CatchupSettings(
                CatchupType.fromCode(type),
                intent.getStringExtra("catchupSettings.template"),
                intent.getIntExtra("catchupSettings.days", -1));
    }

    /**
     * Drops the catchup options so the channel URL is the live one, keeping the command's own
     * recording start time.
     */
    public static PlayCommand toLiveStream(PlayCommand command, boolean server) {
        ChannelOptions liveChannelOptions = command.getChannelOptions().withCatchupOptions(null);
        Uri liveUrl = Uri.parse(liveChannelOptions.getPlaybackUrl(server));
        return new PlayCommand(liveUrl, liveChannelOptions, command.getRecordingStartTime());
    }

    public static PlayCommand toCatchupStream(PlayCommand command,
                                              CatchupOptions catchupOptions,
                                              long newPosition,
                                              boolean server, Long recordingStartTime) {

        // newPosition is a millisecond offset from the archive position. For example, a position
        // of 10:00 plus 30 minutes is 10:30, which is after a current time of 10:20, so live
        // playback is chosen.
        long newTime = catchupOptions.getPositionTime() + newPosition;

        long now = System.currentTimeMillis();
        if (newTime > now) {
            return toLiveStream(command, server);
        } else {
            // The capture time becomes the current time, so the new options count as shifted
            // unless newTime equals now exactly.
            CatchupOptions newCatchupOptions = catchupOptions.withTimes(newTime, now);
            ChannelOptions channelOptions = command.getChannelOptions()
                    .withCatchupOptions(newCatchupOptions);

            // Uses the recordingStartTime argument, while the live branch keeps the command's own
            // value.
            return new PlayCommand(
                    Uri.parse(channelOptions.getPlaybackUrl(server)),
                    channelOptions,
                    recordingStartTime
            );
        }
    }

    @Nullable
    public static CatchupSettings resolveOptions(@NonNull Playlist playlist,
                                                 @Nullable CatchupSettings channelOptions) {
        CatchupSettings playlistOptions = playlist.getCatchupSettings();

        // CatchupSettings.merge decides how playlist and channel settings combine; a null merge
        // means no catchup.
        CatchupSettings combinedOptions = CatchupSettings.merge(playlistOptions, channelOptions);
        if (combinedOptions == null)
            return null;

        // Autodetect resolves only for Xtream playlists, becoming XTREAM_CODES with no template
        // and the merged days; other playlists get null.
        if (combinedOptions.getType() == CatchupType.AUTODETECT) {
            if (IptvUtils.isXtreamPlaylist(playlist.getUrl()))
                return new CatchupSettings(CatchupType.XTREAM_CODES, null,
                        combinedOptions.getDays());
            return null;
        }

        return combinedOptions;
    }

    public static CatchupSettings fromCursor(Cursor cursor) {
        return readCursor(cursor, "catchup_type", "catchup_template", "catchup_days");
    }

    /**
     * Returns null when the type column is SQL NULL, when its code maps to no type, or when any
     * named column is missing, which getColumnIndexOrThrow reports as IllegalArgumentException.
     * fromCursor and fromDatabase pass the same column names.
     */
    private static CatchupSettings readCursor(Cursor cursor, String typeColumn, String templateColumn, String daysColumn) {
        int catchupTypeIndex;
        try {
            catchupTypeIndex = cursor.getColumnIndexOrThrow(typeColumn);
            if (cursor.isNull(catchupTypeIndex))
                return null;

            CatchupType catchupType = CatchupType.fromCode(cursor.getInt(catchupTypeIndex));
            if (catchupType == null)
                return null;

            int catchupTemplateIndex = cursor.getColumnIndexOrThrow(templateColumn);
            int catchupDaysIndex = cursor.getColumnIndexOrThrow(daysColumn);

            return new CatchupSettings(
                    catchupType,
                    cursor.getString(catchupTemplateIndex),
                    cursor.getInt(catchupDaysIndex));
        } catch (IllegalArgumentException ignored) {
            // a missing column means no catchup settings
        }
        return null;
    }

    public static CatchupSettings fromDatabase(Cursor cursor) {
        return readCursor(cursor, "catchup_type", "catchup_template", "catchup_days");
    }

    /**
     * True when a programme holder exists with catchup options that are either shifted from now or
     * live on a parental-control channel; a null service gives false.
     */
    public static boolean canShiftTime(PlaybackService playbackService) {
        if (playbackService == null)
            return false;

        CurrentProgramHolder currentProgramHolder = (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
        return currentProgramHolder != null
                && currentProgramHolder.getCatchupOptions() != null
                && (!currentProgramHolder.getCatchupOptions().isPositionAtNow()
                || playbackService.getCurrentCommand().getChannelOptions().isParentalControl());
    }

    /**
     * A launch position of -1 means none. With one, catchup channels jump inside the archive and
     * start at 0, while other channels seek to it; the position is then reset to -1 so it applies
     * only once. Without one, shifted catchup playback that needs no Flussonic refresh also starts
     * at 0.
     */
    public static PlayCommand applyStartPosition(PlayCommand command, PlayerStartParams params, boolean server) {
        CatchupOptions catchupOptions = command.getChannelOptions().getCatchupOptions();
        long launchPosition = -1;
        if (params != null && (launchPosition = params.position) != -1) {
            if (catchupOptions != null) {
                // jump inside the recording and play it from its beginning
                command = toCatchupStream(command, catchupOptions, launchPosition, server, command.getRecordingStartTime());
                PlaybackService playbackService = PlaybackServiceConnector.getService();
                // The shifted command is pushed to the playback service only while the service is
                // connected.
                if (playbackService != null)
                    playbackService.applyCommand(command);
                command.setStartPosition(0);
            } else {
                command.setStartPosition(launchPosition);
            }
            params.position = -1;
        } else if (catchupOptions != null
                && !catchupOptions.isPositionAtNow()
                && !catchupOptions.needsFlussonicRefresh()) {
            command.setStartPosition(0);
        }
        return command;
    }

    /**
     * Settings must have a non-null type, since its code is written unconditionally; the keys
     * mirror readFromIntent.
     */
    public static void writeToIntent(Intent intent, CatchupSettings catchupOptions) {
        intent.putExtra("catchupSettings.type", catchupOptions.getType().getCode());
        intent.putExtra("catchupSettings.template", catchupOptions.getTemplate());
        intent.putExtra("catchupSettings.days", catchupOptions.getDays());
    }
}
