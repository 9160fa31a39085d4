/*
 * Loads an EPG source URL on a separate named thread, but only when the sources provider has no
 * row with exactly that URL. run counts matching rows, closes the cursor, and starts a TvgLoad
 * only on a zero count.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.database.Cursor;

import epg.lib.guide.cache.TvgUpdate;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

class EpgSourceInsertThread extends Thread {
    final Context context;
    final String url;

    EpgSourceInsertThread(TvgSourcesFragment fragment, String name, Context context, String url) {
        super(name);
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        //Checking if source already present
        int getCount = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ProviderContract.getUris().tvgSourcesUri(),
                    new String[]{"url"},
                    "url=?",
                    new String[]{url},
                    null);
            if (c != null) {
                getCount = c.getCount();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        // A null cursor leaves the count at 0, so the load also runs when the query returns no
        // cursor.
        if (getCount == 0) {
            //Source not present
            new TvgUpdate.TvgLoad(context).load(url);


        }
    }
}
