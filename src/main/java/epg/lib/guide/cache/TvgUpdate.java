package epg.lib.guide.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import epg.cache.EpgCache;
import ru.bellevio.android.tvg.provider.contract.TvgUris;

/**
 * Updates of the TV guide's source list.
 */
public final class TvgUpdate {

    private TvgUpdate() {
    }

    /**
     * Brings the guide in line with a source URL that is no longer configured: the source leaves
     * the lookups and its channels, names and programmes are deleted.
     */
    public static class TvgLoad {
        private final Context context;

        public TvgLoad(Context context) {
            this.context = context.getApplicationContext();
        }

        public void load(String url) {
            EpgCache cache = EpgCache.getInstance(context);
            cache.removeSource(url);
            context.getContentResolver().delete(TvgUris.sourceUrls(), "url=?", new String[]{url});
            // Update listeners restart loaders, which they may do on the main thread only.
            new Handler(Looper.getMainLooper()).post(cache::invalidate);
        }
    }
}
