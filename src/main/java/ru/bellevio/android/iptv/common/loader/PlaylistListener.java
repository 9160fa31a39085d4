/*
 * Receives a loader's status strings, which PlaylistUpdateLoader sends from deliverError, and its
 * final LoadResult.
 */
package ru.bellevio.android.iptv.common.loader;

public interface PlaylistListener {

    void onStatusChanged(String status);

    void onResult(LoadResult result);
}
