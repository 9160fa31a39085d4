/*
 * Loads the category rows of one playlist through a CursorLoader and turns them into an ordered
 * list of PageSpec for subclasses. Subclasses supply the playlist id and the context, and receive
 * the result in onPagesLoaded or a reset notice in onPagesReset. Categories under parental control
 * are left out only when the hiding preference is on and the PIN settings are locked.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public abstract class PageListCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * When true, the favorites and categories pages lead the list.
     */
    private final boolean withDefaultPages;

    protected PageListCallbacks(boolean withDefaultPages) {
        this.withDefaultPages = withDefaultPages;
    }

    protected abstract long getPlaylistId();
    protected abstract void onPagesLoaded(@NonNull List<PageSpec> pages);
    protected abstract void onPagesReset();
    protected abstract Context getLoaderContext();

    @NonNull
    @Override
    public final Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Queries title, parental_control and channels_count for rows whose playlist_id equals
        // getPlaylistId(), with the provider's default sort order.
        return new CursorLoader(getLoaderContext(),
                ProviderContract.getUris().categoriesUri(),
                new String[]{"title", "parental_control", "channels_count"},
                "playlist_id=?",
                new String[]{ String.valueOf(getPlaylistId()) },
                null
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {

        Cursor cursor = (Cursor) data;

        List<PageSpec> pageSpecs = new ArrayList<>();

        // The order added is the page order: favorites and categories, then recent channels when
        // enabled, then categories in cursor order. Fixed pages carry -1 as their count.
        if (withDefaultPages) {
            pageSpecs.add(new PageSpec(Page.favorites(), false, -1));
            pageSpecs.add(new PageSpec(Page.categories(), false, -1));
        }

        Context context = getLoaderContext();
        if (AppPreferences.getInstance(context).isRecentEnabled()) {
            pageSpecs.add(new PageSpec(Page.recent(), false, -1));
        }

        // A null or empty cursor still reports the fixed pages, so onPagesLoaded runs on every
        // finished load.
        if (cursor != null && cursor.getCount() > 0) {

            // Both conditions must hold: categories under parental control are hidden only if the
            // preference is on and the PIN lock is engaged.
            boolean hideParentalLock = AppPreferences.getInstance(context).isHideParentalLockChannels()
                    && ParentalControlSettings.pinCodeSettings(context).isLocked();

            int titleColumn = cursor.getColumnIndex("title");
            int categoriesCountColumn = cursor.getColumnIndex("channels_count");
            int parentalControlIdx = cursor.getColumnIndex("parental_control");

            // Rewinds before iterating, because the same cursor can be delivered again after an
            // earlier pass has moved it.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String title = cursor.getString(titleColumn);
                // Rows with a null title produce no page.
                if (title != null) {
                    int categoryCount = cursor.getInt(categoriesCountColumn);
                    boolean parentalControl = cursor.getInt(parentalControlIdx) != 0;
                    // For example, a category with parental_control 1 is kept with its lock flag
                    // when hideParentalLock is false, and is dropped when it is true. Categories
                    // without parental control are always kept.
                    if (!parentalControl || !hideParentalLock) {
                        pageSpecs.add(new PageSpec(Page.ofName(title), parentalControl, categoryCount));
                    }
                }
            }
        }

        onPagesLoaded(pageSpecs);
    }

    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
        onPagesReset();
    }
}
