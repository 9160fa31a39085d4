/*
 * Deprecated empty marker interface that ServiceDispatcher still implements.
 */
package ru.bellevio.android.iptv.common.player.service;

@Deprecated
public interface ServiceHost {
}
