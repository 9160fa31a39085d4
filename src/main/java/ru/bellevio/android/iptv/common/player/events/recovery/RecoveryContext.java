/*
 * Marker interface passed to rules; rules that need state cast it to RestoreConnectionController.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

public interface RecoveryContext {
}
