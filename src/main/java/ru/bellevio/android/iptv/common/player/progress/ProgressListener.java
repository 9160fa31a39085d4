package ru.bellevio.android.iptv.common.player.progress;

/**
 * Listen to media controller progress updates.
 */
public interface ProgressListener
{
}
