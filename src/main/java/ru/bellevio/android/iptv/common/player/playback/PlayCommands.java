/*
 * Builds play commands from channel options and rebuilds them from stored channels.
 * createPlayCommand resolves the playback url and gives port-less udp urls a fixed port. When the
 * proxy preference is on, it routes udp and rtp through an http proxy url, then passes the result
 * through fixHeaders. fixHeaders strips user-agent and referer options that follow | characters in
 * the url and moves them into a copy of the channel options. restore looks up a channel in the
 * content provider by url and number.
 */
package ru.bellevio.android.iptv.common.player.playback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Objects;

import app.util.StringUtils;
import lib.iptv.data.provider.query.SelectionBuilder;

import java.util.Arrays;
import java.util.List;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.dialog.ProxySetupDialog;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;

public class PlayCommands {

    private static final String TAG = "c";

    public static final int ZERO = 0;

    public static @Nullable PlayCommand createPlayCommand(
            Context context, FragmentManager fm, ChannelOptions c) {
        // The casting state is passed on because it can change the Flussonic catchup url.
        boolean isCasting = ChromecastService.getInstance(context).isConnected();
        String url = c.getPlaybackUrl(isCasting);

        Uri uri = null;
        if (url != null) {
            uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                // Uri.getPort returns -1 when no port is given. The fixed port is then added, so
                // the proxy path below always gets host:port.
                if ("udp".equalsIgnoreCase(scheme) && uri.getPort() == -1) {
                    Uri.Builder builder = uri.buildUpon();
                    builder.encodedAuthority(uri.getEncodedAuthority() + ":" + "1234");
                    uri = builder.build();
                }

                AppPreferences preferences = AppPreferences.getInstance(context);
                if (preferences.isProxyUse()
                        && ("udp".equalsIgnoreCase(scheme) || "rtp".equalsIgnoreCase(scheme))) {
                    String proxyIp = preferences.getProxyIpAddress();
                    int proxyPort = preferences.getProxyPort();
                    if (proxyIp != null && (proxyPort != -1 || fm == null)) {
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("http");
                        builder.encodedAuthority(proxyIp + ':' + proxyPort);
                        if (preferences.getProxyType() == 0) {
                            builder.appendPath("udp");
                        } else {
                            builder.appendPath(scheme);
                        }
                        builder.appendEncodedPath(uri.getHost() + ':' + uri.getPort());

                        uri = builder.build();
                    } else {
                        IptvUtils.showDialogTagged(fm, new ProxySetupDialog(), true, null);
                        uri = null;
                    }
                }
            }
        }

        // A null uri yields null, because fixHeaders passes null through.
        return fixHeaders(uri != null ? new PlayCommand(uri, c, null) : null);
    }

    private static final List<String> LA_LIGA_NAMES =
            Arrays.asList("la liga", "laliga");

    /**
     * @param o channel options
     * @return false for a scheme accepted by {@link #isSupportedScheme(String)}, otherwise
     * true if the channel title appears to be La Liga
     */
    public static boolean isLaLiga(ChannelOptions o) {
        // Matching uses the scheme of the stored database url and a lowercase substring test on
        // the title, so "LaLiga HD" contains laliga.
        String uri = o.getDbUrl();
        String scheme = Uri.parse(uri).getScheme();

        if (isSupportedScheme(scheme)) return false;

        String name = o.getName().toLowerCase();
        for (String laLigaName: LA_LIGA_NAMES) {
            if (name.contains(laLigaName)) {
                return true;
            }
        }

        return false;
    }

    // every scheme is accepted
    public static boolean isSupportedScheme(String scheme) {
        if (!"udp".equalsIgnoreCase(scheme) && !"rtp".equalsIgnoreCase(scheme)) {
        }
        return true;
    }

    /**
     * Input like S|User-Agent=A|Referer=R yields uri S with user agent A and referer R. Keys are
     * trimmed and compared case-insensitively, pieces without = or with empty values are skipped,
     * and unrecognised pieces stay in the url.
     */
    public static PlayCommand fixHeaders(PlayCommand input) {
        if (input == null) return null;

        Uri data = input.getUri();
        if (data == null) return input;

        try {
            String userAgent = null;
            String hrefererAgent = null;
            String url = data.toString();
            ChannelOptions inputOptions = input.getChannelOptions();
            String[] urlSplit = url.split("\\|");

            // Index 0 is the url itself, so the options start at index 1.
            for (int i = 1; i < urlSplit.length; ++i) {
                String option = urlSplit[i];
                int separator = option.indexOf('=');
                if (separator == -1) continue;

                String key = option.substring(0, separator).trim();
                String value = option.substring(separator + 1).trim();
                if (StringUtils.isEmpty(value)) continue;

                if (key.equalsIgnoreCase("user-agent")) {
                    userAgent = value;
                    // String.replace removes every occurrence of the |option text, not only the
                    // first.
                    url = url.replace("|" + option, "");
                }
                if (key.equalsIgnoreCase("referer")) {
                    hrefererAgent = value;
                    url = url.replace("|" + option, "");
                }
            }

            // Without either header, the input is returned unchanged, including its start
            // position.
            if (null == userAgent && null == hrefererAgent) return input;

            Uri newUri = Uri.parse(url);
            // The stripped url replaces the channel url in the copy. A header not found in the url
            // keeps the value already in the options, and the new command keeps the recording
            // start.
            ChannelOptions options = new ChannelOptions(
                    inputOptions.getPlaylistId(),
                    inputOptions.getChannelId(),
                    inputOptions.getDbUrl(),
                    url,
                    inputOptions.getPage(),
                    inputOptions.getName(),
                    inputOptions.getNumber(),
                    inputOptions.getPosition(),
                    inputOptions.getTvgId(),
                    inputOptions.getTvgName(),
                    inputOptions.getTvgShift(),
                    inputOptions.getIconId(),
                    userAgent == null ? inputOptions.getUserAgent() : userAgent,
                    hrefererAgent == null ? inputOptions.getHttpRefererAgent() : hrefererAgent,
                    inputOptions.isParentalControl(),
                    inputOptions.getVideoOptions(),
                    inputOptions.getCatchupSettings(),
                    inputOptions.getCatchupOptions()
            );

            return new PlayCommand(newUri, options, input.getRecordingStartTime());
        } catch (Exception e) {
            // Any parsing failure is logged and the original command is returned.
            Analytics.getInstance().logError(TAG, "Error parsing user-agent from url " + data, e);
            return input;
        }
    }

    /**
     * Queries channels whose url equals serverUrl, ordered by number. It returns a command for the
     * first channel whose number, as a string, equals number, set to play the given uri. It
     * returns null when nothing matches or the query fails.
     */
    public static PlayCommand restore(Context context, String number, String serverUrl, Uri uri) {
        PlayCommand result = null;
        Cursor cur = null;

        try {
            SelectionBuilder argsBuilder = new SelectionBuilder();
            argsBuilder.where("channels.url=?", serverUrl);

            cur = context.getContentResolver().query(
                    ProviderContract.getUris().channelsUri(), null,
                    argsBuilder.getSelection(), argsBuilder.getSelectionArgs(),
                    AppPreferences.ChannelsSortMode.Number.getOrderByClause());

            if (cur != null && cur.getCount() != 0) {
                Page p = Page.categories();
                ListChannelsAdapter mAdapter = new ListChannelsAdapter(context, true, p, false);

                mAdapter.changeCursor(cur);

                for (int tmp = 0; tmp < mAdapter.getItemCount(); tmp++) {
                    Cursor c = mAdapter.getCursorAt(tmp);
                    ChannelOptions o = mAdapter.createItem(p, c);
                    if (Objects.equal(String.valueOf(o.getNumber()), number)) {
                        result = new PlayCommand(uri , o, null);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Can't restore play command [" + serverUrl + "]", e);
        } finally {
            // Runs in finally, so the cursor is closed on both success and failure.
            if (cur != null) cur.close();
        }

        return result;
    }
}
