/*
 * Unchecked wrapper for an exception thrown while binding to PlaybackService.
 */
package ru.bellevio.android.iptv.common.player;

public class ServiceBindException extends RuntimeException {
    public ServiceBindException(Throwable cause) {
        super(cause);
    }
}
