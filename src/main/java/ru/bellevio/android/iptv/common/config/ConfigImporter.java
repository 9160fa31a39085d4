/*
 * Writes a parsed configuration into app storage through the content resolver and preference
 * helpers. importConfig first works out a shift for the playlists' access times, then upserts
 * playlists and all-playlist EPG sources by url, inserts proxies, and last applies channel
 * preferences and global favorites through ChannelDbHelper. Playlists and EPG sources are matched
 * by url, so importing the same config twice updates their rows instead of adding new ones.
 */
package ru.bellevio.android.iptv.common.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import app.iptv.config.ConfigData;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * Writes what ConfigParser read: playlists, EPG sources, UDP proxies, channel preferences and
 * global favorites.
 */
public class ConfigImporter {

    /** Imported playlists go before the ones in the history. */
    public static final int PLACE_FIRST = 1;
    /** Imported playlists go after the ones in the history. */
    public static final int PLACE_LAST = 2;

    private final Context context;
    private final int appId;
    private final ContentResolver resolver;

    public ConfigImporter(Context context, int appId) {
        this.context = context;
        this.appId = appId;
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns true when the config held anything to import.
     */
    public boolean importConfig(ConfigData data, int place) {
        List<ConfigData.Playlist> playlists = data.getPlaylists();
        List<ConfigData.EpgSource> epgSources = data.getEpgSources();
        List<ConfigData.UdpProxy> proxies = data.getProxies();
        List<ConfigData.Preference> preferences = data.getPreferences();
        List<ConfigData.Favorite> favorites = data.getFavorites();

        // The shift is computed before any playlist is written, so its min/max query sees only the
        // rows already in the history.
        importPlaylists(playlists, accessTimeShift(data, place));
        for (ConfigData.EpgSource source : epgSources) {
            importEpgSource(source);
        }
        importProxies(proxies, data.isProxiesActive());

        ChannelDbHelper dbHelper = new ChannelDbHelper(context);
        for (ConfigData.Preference preference : preferences) {
            // A preference is written only when it carries a favorite flag or a sort position; any
            // positive favorite value is stored as 1, and a sortId of -1 means no position.
            if (preference.favorite > 0 || preference.sortId != -1) {
                ChannelDbHelper.setFavorite(context, preference.channelName, preference.channelUrl,
                        preference.favorite > 0 ? 1 : 0, preference.sortId);
            }
            // Parental control is matched by channel name, so a preference without a name skips
            // this step.
            if (preference.parentalControl > 0 && preference.channelName != null) {
                dbHelper.setParentalControlByName(true, preference.channelName);
            }
        }
        for (ConfigData.Favorite favorite : favorites) {
            // Only the first category of a favorite is kept; a favorite with a null categories
            // array is saved with a null category.
            String category = favorite.categories != null ? favorite.categories[0] : null;
            dbHelper.saveChannel(favorite, category, favorite.playlistUrl);
        }

        return !playlists.isEmpty() || !epgSources.isEmpty() || !proxies.isEmpty()
                || !preferences.isEmpty() || !favorites.isEmpty();
    }

    /**
     * How much to add to the access times of the config so that its playlists come first or last
     * in the history, keeping their order.
     */
    private long accessTimeShift(ConfigData data, int place) {
        if (place != PLACE_FIRST && place != PLACE_LAST) {
            return 0;
        }
        // One aggregate row over the history, leaving out the row with id -2: column 0 is the
        // oldest access time, 1 the newest, 2 the count.
        try (Cursor cursor = resolver.query(ProviderContract.getUris().playlistsUri(),
                new String[]{"MIN(playlist_access_time)", "MAX(playlist_access_time)", "COUNT(*)"},
                "_id!=?", new String[]{String.valueOf(-2L)}, null)) {
            // With no cursor or an empty history there is nothing to place around, so the config's
            // times are kept as they are.
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(2) == 0) {
                return 0;
            }
            // Example: history times 100..500, config times 10..30. First: 500 + 1 - 10 = 491, so
            // the config gets 501..521, just above the newest. Last: 100 - 1 - 30 = 69, so it gets
            // 79..99, just below the oldest. Spacing inside the config is kept.
            return place == PLACE_FIRST
                    ? cursor.getLong(1) + 1 - data.getMinAccessTime()
                    : cursor.getLong(0) - 1 - data.getMaxAccessTime();
        }
    }

    private void importPlaylists(List<ConfigData.Playlist> playlists, long shift) {
        Uri playlistsUri = ProviderContract.getUris().playlistsUri();
        for (ConfigData.Playlist playlist : playlists) {
            ContentValues values = new ContentValues();
            values.put("playlist_url", playlist.getUrl());
            values.put("name", playlist.getName());
            // A catchup type of -1 is stored as SQL null.
            values.put("catchup_type", playlist.getCatchupType() != -1 ? playlist.getCatchupType() : null);
            values.put("catchup_template", playlist.getCatchupTemplate());
            values.put("catchup_days", playlist.getCatchupDays());
            values.put("playlist_access_time", playlist.getAccessTime() + shift);
            // Update first, insert only when no row had this url; a url listed twice in the config
            // ends with the values of its last entry.
            if (resolver.update(playlistsUri, values, "playlist_url=?", new String[]{playlist.getUrl()}) == 0) {
                resolver.insert(playlistsUri, values);
            }
        }
    }

    /**
     * A custom source (type 2) of every playlist.
     */
    private void importEpgSource(ConfigData.EpgSource source) {
        Uri sourcesUri = ProviderContract.getUris().tvgSourcesUri();
        ContentValues values = new ContentValues();
        values.put("url", source.getUrl());
        values.put("type", 2);
        values.put("enabled", source.isEnabled());
        values.put("playlist_id", (Long) null);
        // The match also needs type 2, so a row with the same url and another type is left alone
        // and a new type-2 row is added beside it.
        if (resolver.update(sourcesUri, values, "url=? AND type=2", new String[]{source.getUrl()}) == 0) {
            resolver.insert(sourcesUri, values);
        }
    }

    /**
     * The enabled proxy becomes the one in use; proxy_use follows the config.
     */
    private void importProxies(List<ConfigData.UdpProxy> proxies, boolean active) {
        // An empty list returns before proxy_use is touched, so that setting keeps its current
        // value.
        if (proxies.isEmpty()) {
            return;
        }
        for (ConfigData.UdpProxy proxy : proxies) {
            // The id from insertProxy is what saveProxy gets for an enabled proxy; with several
            // enabled, saveProxy runs for each in list order.
            long id = IptvUtils.insertProxy(context, proxy.getName(), proxy.getHost(), proxy.getPort(), proxy.getType());
            if (proxy.isEnabled()) {
                IptvUtils.saveProxy(context, id, proxy.getHost(), proxy.getPort(), proxy.getType());
            }
        }
        AppPreferences.getInstance(context).setProxyUse(active);
    }
}
