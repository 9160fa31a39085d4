package app.common.base;

import android.net.Uri;

/**
 * Takes a uri handed over through a consumer.
 */
public interface UriTarget {
    void handleUri(Uri uri);
}
