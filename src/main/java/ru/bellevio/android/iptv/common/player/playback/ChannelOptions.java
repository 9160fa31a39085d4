/*
 * Holds everything needed to start one channel in the player and turns it into a playback address.
 * Instances travel between components as Intent extras: fillIntent writes each field under a fixed
 * key and fromIntent reads the same keys back, so the two must change together. getPlaybackUrl
 * returns the live url unless a catchup selection is set and is not at the live edge. In that case
 * it rewrites the url by catchup type, using the program bounds, the current time and, for one
 * type, the codec mode. All fields are final except the catchup selection, which can be changed in
 * place or replaced in a copy.
 */
package ru.bellevio.android.iptv.common.player.playback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import app.epg.Channel;
import epg.cache.Program;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.data.Page;

public class ChannelOptions implements Channel {

    /**
     * Formats the Xtream start time as a minute stamp. The static block sets UTC, so the result
     * does not depend on the device time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH-mm");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final long playlistId;
    private final long channelId;
    /**
     * fixHeaders keeps this value unchanged, and PlayCommand.channelHash hashes it.
     */
    private final String dbUrl;
    /**
     * Base address for getPlaybackUrl. In copies made by fixHeaders it holds the full playback url
     * with the header options removed.
     */
    private final String url;
    @NonNull
    private final Page page;
    private final String title;
    private final int number;
    private final int position;
    private final String tvgId;
    private final String tvgName;
    private final int tvgTimeShift;
    private final String iconId;
    private final String userAgent;
    private final String httpRefererAgent;
    private final boolean parentalControl;
    private final PlayerSettings videoOptions;
    private final CatchupSettings catchupSettings;
    /**
     * The only mutable field: setCatchupOptions changes it in place, while withCatchupOptions
     * leaves it alone and returns a copy.
     */
    private CatchupOptions catchupOptions;

    public ChannelOptions(long playlistId, long channelId, String dbUrl, String url,
            @NonNull Page page, String title, int number, int position, String tvgId,
            String tvgName, int tvgTimeShift, String iconId, String userAgent,
            String httpRefererAgent, boolean parentalControl, PlayerSettings videoOptions,
            CatchupSettings catchupSettings, CatchupOptions catchupOptions) {
        this.playlistId = playlistId;
        this.channelId  = channelId;
        this.dbUrl      = dbUrl;
        this.url        = url;
        this.page       = page;
        this.title      = title;
        this.iconId     = iconId;

        this.userAgent            = userAgent;
        this.httpRefererAgent     = httpRefererAgent;
        this.number               = number;
        this.position             = position;
        this.tvgId                = tvgId;
        this.tvgName              = tvgName;
        this.tvgTimeShift         = tvgTimeShift;
        this.parentalControl      = parentalControl;
        this.videoOptions         = videoOptions;
        this.catchupSettings      = catchupSettings;
        this.catchupOptions       = catchupOptions;
    }

    /**
     * Rebuilds an instance from the extras written by fillIntent, and returns null when the url
     * extra is missing. Absent numeric extras fall back to -1 for the ids, number and position,
     * and to 0 for the time shift.
     */
    public static ChannelOptions fromIntent(Intent i) {
        String url = i.getStringExtra("url");
        if (url == null) return null;
        long playlistId = i.getLongExtra("playlistId", -1);

        long channelId = i.getLongExtra("channelId", -1);
        String dbUrl = i.getStringExtra("dbUrl");

        Page page = i.getParcelableExtra("page");

        String title = i.getStringExtra("title");
        int number = i.getIntExtra("number", -1);
        int position = i.getIntExtra("position", -1);
        String tvgId = i.getStringExtra("tvgId");
        String tvgName = i.getStringExtra("tvgName");
        int tvgTimeShift = i.getIntExtra("tvgTimeShift", 0);
        String logo = i.getStringExtra("logo");
        String userAgent = i.getStringExtra("userAgent");
        String httpRefererAgent = i.getStringExtra("httpRefererAgent");
        boolean parentalControl = i.getBooleanExtra("parentalControl", false);

        // The videoOptions bundle is used directly, so the intent must carry it, as fillIntent
        // always provides. Inside the bundle, missing keys default to auto codecs, best fit, scale
        // 100 and track -1.
        Bundle v =  i.getBundleExtra("videoOptions");
        PlayerSettings videoOptions = new PlayerSettings(
            PlayerSettings.CodecMode.fromValue(
                    v.getInt("codec", PlayerSettings.CodecMode.AUTO.getValue())),
            PlayerSettings.CodecMode.fromValue(
                    v.getInt("chromecast_codec", PlayerSettings.CodecMode.AUTO.getValue())),
            PlayerSettings.AspectRatio.fromValue(
                    v.getInt("aspect_ratio", PlayerSettings.AspectRatio.BEST_FIT.getValue())),
            v.getInt("scale", 100),
            v.getInt("audio_track", -1),
            v.getInt("subtitles_track", -1));

        CatchupSettings catchupSettings = CatchupUtils.readFromIntent(i, null);

        // A null bundle means there is no catchup selection, and fillIntent stores null for that
        // case. Missing times and ids default to 0, and catchupType defaults to code 0.
        Bundle b = i.getBundleExtra("catchupOptions");
        CatchupOptions catchupOptions = b != null ?
                new CatchupOptions(
                        CatchupType.fromCode(b.getInt("catchupType", 0)),
                        b.getInt("catchupDays"),
                        b.getString("catchupTemplate"),
                        b.getString("catchupPlaylistUrl"),
                        b.getLong("catchupNow", 0),
                        b.getLong("catchupPosition", 0),
                        new Program(
                                b.getLong("catchupStart", 0),
                                b.getLong("catchupEnd", 0),
                                b.getString("catchupTitle"),
                                b.getLong("catchupProgramId", 0)
                ))
                : null;

        return new ChannelOptions(
                playlistId, channelId, dbUrl, url, page, title, number, position, tvgId, tvgName,
                tvgTimeShift, logo, userAgent, httpRefererAgent, parentalControl,
                videoOptions, catchupSettings, catchupOptions);
    }

    public PlayerSettings getVideoOptions() {
        return videoOptions;
    }

    public boolean isParentalControl() {
        return parentalControl;
    }

    /**
     * False when there is no selection or when its position is at the current moment; either way
     * getPlaybackUrl returns the plain live url.
     */
    public boolean hasCatchup() {
        return catchupOptions != null && !catchupOptions.isPositionAtNow();
    }

    public boolean isDefaultPage() {
        // Uses equals, so any Page equal to Page.allChannels() counts as the default page.
        return Page.allChannels().equals(page);
    }

    @NonNull
    public ChannelOptions withCatchupOptions(CatchupOptions catchupOptions) {
        // Copies every field except the catchup selection, which is replaced by the argument; the
        // original object is untouched.
        return new ChannelOptions(playlistId, channelId, dbUrl, url, page, title, number, position,
                tvgId, tvgName, tvgTimeShift, iconId, userAgent, httpRefererAgent, parentalControl,
                videoOptions, catchupSettings, catchupOptions);
    }

    public void setCatchupOptions(CatchupOptions catchupOptions) {
        this.catchupOptions = catchupOptions;
    }

    /**
     * Returns an adapter that reads this object's fields on each call. Its group list holds the
     * page name, or StringUtils.EMPTY when the page has no name.
     */
    public app.playlist.Channel toChannelInfo() {
        return new app.playlist.Channel() {

            @Override
            public String getCategory() {
                return userAgent;
            }

            @Override
            public String getTvgName() {
                return tvgName;
            }

            @Override
            public CatchupSettings getSource() {
                return catchupSettings;
            }

            @Override
            public String[] getGroups() {
                String groupName = getPage().getName();
                return groupName != null ? new String[] { groupName } : StringUtils.EMPTY;
            }

            @Override
            public String getTvgId() {
                return tvgId;
            }

            @Override
            public int getTvgShift() {
                return tvgTimeShift;
            }

            @Override
            public String getIcon() {
                return iconId;
            }

            @Override
            public String getName() {
                return title;
            }

            @Override
            public int getNumber() {
                return number;
            }

            @Override
            public String getUri() {
                return url;
            }
        };
    }

    /**
     * Writes the same keys that fromIntent reads, with the icon stored under logo. Catchup
     * settings are written only when present. The catchupOptions extra is always written, as null
     * when there is no selection, so a reused intent does not keep an older selection.
     */
    public Intent fillIntent(Intent i) {
        i.putExtra("playlistId", playlistId);
        i.putExtra("channelId", channelId);
        i.putExtra("dbUrl", dbUrl);

        i.putExtra("url", url);
        i.putExtra("page", page);
        i.putExtra("title", title);
        i.putExtra("number", number);
        i.putExtra("position", position);

        i.putExtra("tvgId", tvgId);
        i.putExtra("tvgName", tvgName);
        i.putExtra("tvgTimeShift", tvgTimeShift);
        i.putExtra("logo", iconId);

        i.putExtra("userAgent", userAgent);
        i.putExtra("httpRefererAgent", httpRefererAgent);
        i.putExtra("parentalControl", parentalControl);

        Bundle b = new Bundle();
        videoOptions.writeTo(b);
        i.putExtra("videoOptions", b);

        if (catchupSettings != null) CatchupUtils.writeToIntent(i, catchupSettings);

        b = null;
        if (catchupOptions != null) {
            b = new Bundle();
            catchupOptions.toBundle(b);
        }
        i.putExtra("catchupOptions", b);

        return i;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getTvgName() {
        return tvgName;
    }

    public CatchupSettings getCatchupSettings() {
        return catchupSettings;
    }

    @Override
    public String getTvgId() {
        return tvgId;
    }

    @Override
    public int getTvgShift() {
        return tvgTimeShift;
    }

    @Override
    public String getName() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public boolean isSameChannel(@Nullable ChannelOptions o) {
        // Identity is the playlist id plus the channel number; the url, the channel id and the
        // catchup selection are not compared.
        return o != null && playlistId == o.playlistId && number == o.number;
    }

    @Nullable
    public CatchupOptions getCatchupOptions() {
        return catchupOptions;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public String getHttpRefererAgent() {
        return httpRefererAgent;
    }

    public String getIconId() {
        return iconId;
    }

    @NonNull
    public Page getPage() {
        return page;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getPosition() {
        return position;
    }

    /**
     * @param isCastDevice true if the current device is currently connected to cast device
     * @return url to channel or archive record
     */
    public String getPlaybackUrl(boolean isCastDevice) {
        String url;

        if (!hasCatchup()) {
            url = this.url;
        } else {
            // Times are epoch milliseconds. The template, utc and Flussonic branches convert them
            // to seconds, and the Xtream branch converts them to a UTC minute stamp and a length
            // in minutes.
            long position = catchupOptions.getPositionTime();
            long end = catchupOptions.getProgram().getEndTime();
            long now = System.currentTimeMillis();

            CatchupType type = catchupOptions.getCatchupType();
            // Dispatch is on the enum ordinal, so reordering the CatchupType constants changes
            // which branch runs. Any ordinal not listed below throws.
            int ordinal = type.ordinal();
            //noinspection IfCanBeSwitch
            if (ordinal == 0) {
                // template with ${start}, ${end}, ${now}, ${timestamp} and ${offset} placeholders

                String suffix;

                // Appends with & when the channel url already has a query; otherwise it starts one
                // with ?.
                suffix = this.url.contains("?") ? "&" : "?";

                String template = catchupOptions.getTemplate();
                // With no template there is nothing to append, so the method returns early with a
                // fixed string instead of a url.
                if (StringUtils.isEmpty(template)) {
                    return "intentionally wrong url";
                }

                template = template
                        .replace("${start}", String.valueOf(position / 1000))
                        .replace("${end}", String.valueOf(end / 1000));

                // Example: a position of 3,600,000 ms and a now of 7,200,000 ms give
                // ${start}=3600, ${now}=${timestamp}=7200 and ${offset}=3600; ${end} uses the
                // program end in the same way.
                url = this.url +
                        suffix + template
                        .replace("${now}", String.valueOf(now / 1000))
                        .replace("${timestamp}", String.valueOf(now / 1000))
                        .replace("${offset}", String.valueOf((now - position) / 1000));

            } else if (ordinal == 3
                    || ordinal == 6) {
                // utc and lutc query parameters appended to the channel url
                String suffix = this.url.contains("?") ? "&" : "?";

                // Example: channel url S?x=1 with a position of 3,600,000 ms and a now of
                // 7,200,000 ms becomes S?x=1&utc=3600&lutc=7200.
                url = this.url + suffix + "utc=${start}&lutc=${now}"
                        .replace("${start}", String.valueOf(position / 1000))
                        .replace("${now}", String.valueOf(now / 1000));

            } else if (ordinal == 1) {
                // Xtream Codes timeshift api of the playlist server
                String username, password, serverWithSlash, stream, start;

                // The scheme, server and credentials come from the playlist url's authority and
                // its username and password query parameters. The stream id is the last path
                // segment of the channel url, so a/b/42 gives 42.
                Uri playlistUri = Uri.parse(catchupOptions.getPlaylistUrl());
                stream = Uri.parse(this.url).getPathSegments().get(
                        Uri.parse(this.url).getPathSegments().size() - 1);
                start  = DATE_FORMAT.format(new Date(position));
                String server = playlistUri.getAuthority();
                // Adds the slash the format string expects before "streaming", so host:8080
                // becomes host:8080/.
                serverWithSlash = server == null || server.endsWith("/") ? server : server + "/";
                username = playlistUri.getQueryParameter("username");
                password = playlistUri.getQueryParameter("password");

                // The duration is in whole minutes, rounded, and is at least 1. A span of
                // 5,400,000 ms gives 90, while 20,000 ms rounds to 0 and is raised to 1.
                double doubleDuration = ((double) end - position) / 1000 / 60;
                long duration = Math.max(Math.round(doubleDuration), 1);

                url = String.format("%s://%sstreaming/timeshift.php?username=%s&password=%s&stream=%s&start=%s&duration=%d",
                        playlistUri.getScheme(), serverWithSlash, username, password, stream,
                        start, duration);
            } else if (ordinal == 4) {
                // Flussonic archive playlist or timeshift stream
                String prefix = "/video.m3u8";

                String baseUrl = this.url;
                // When the channel url contains neither /video.m3u8 nor /index.m3u, the template
                // becomes the base if it contains one of the two HLS names; otherwise the base
                // stays the channel url.
                if (!baseUrl.contains(prefix)
                        && !baseUrl.contains("/index.m3u")) {
                    String template = catchupOptions.getTemplate();
                    if (template != null
                            && (template.contains("/video.m3u8")
                            || template.contains("/index.m3u8"))) {
                        baseUrl = template;
                    }
                }

                String playbackSuffix;
                long startSec = position / 1000;
                boolean isHLS = baseUrl.contains("/video.m3u8");
                // When a refresh is needed, the playlist covers a closed window. A start of 3600 s
                // and a span of 1,800,000 ms give /video-3600-1800.m3u8, or the /index- form, and
                // the duration is at least 1 s.
                if (catchupOptions.needsFlussonicRefresh()) {
                    long duration = Math.max((end - position) / 1000, 1);
                    playbackSuffix = (isHLS ? "/video-" : "/index-") +
                            startSec + "-" + duration + ".m3u8";
                } else {
                    // Otherwise the codec mode for the current output, cast or local, decides.
                    // Hardware or auto get an open-ended -now playlist, and any other mode gets
                    // the absolute timeshift .ts stream.
                    PlayerSettings.CodecMode mode =
                            videoOptions.getCodec(isCastDevice);

                    if (mode == PlayerSettings.CodecMode.HARDWARE
                            || mode == PlayerSettings.CodecMode.AUTO) {

                        playbackSuffix = (isHLS ? "/video-" : "/index-") +
                                startSec + "-" + "now" + ".m3u8";

                    } else {
                        playbackSuffix = "/timeshift_abs-" + startSec + ".ts";
                    }
                }

                // If the base contains neither HLS name, replace finds nothing and the base is
                // returned as is. The .ts suffix replaces whichever name isHLS selected.
                url = baseUrl.replace(isHLS ? "/video.m3u8" : "/index.m3u8", playbackSuffix);
            } else if (ordinal == 5) {
                // timeshift stream in place of the mpegts path
                long startSec = position / 1000;
                // Example: a url ending in /ch/mpegts with a position of 3,600,000 ms becomes
                // /ch/timeshift_abs-3600.ts. A url without /mpegts is returned unchanged.
                url = this.url.replace("/mpegts", "/timeshift_abs-" + startSec + ".ts");
            } else {
                throw new IllegalStateException("Unsupported catchup type " + type);
            }
        }

        return url;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChannelOptions{" +
                "_iconId='" + iconId + '\'' +
                ", _playlistId=" + playlistId +
                ", _channelId=" + channelId +
                ", _dbUrl='" + dbUrl + '\'' +
                ", _url='" + url + '\'' +
                ", _page=" + page +
                ", _name='" + title + '\'' +
                ", _number=" + number +
                ", _position=" + position +
                ", _tvgId='" + tvgId + '\'' +
                ", _tvgName='" + tvgName + '\'' +
                ", _tvgTimeShift=" + tvgTimeShift +
                ", _userAgent='" + userAgent + '\'' +
                ", _httpReferer='" + httpRefererAgent + '\'' +
                ", _parentalControl=" + parentalControl +
                ", _videoOptions=" + videoOptions +
                ", _catchupSettings=" + catchupSettings +
                ", _catchupOptions=" + catchupOptions +
                '}';
    }
}
