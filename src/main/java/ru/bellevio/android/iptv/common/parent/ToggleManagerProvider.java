/*
 * Gives PIN listener callbacks access to a handler's ParentalControlGlobalToggleManager.
 */
package ru.bellevio.android.iptv.common.parent;

public interface ToggleManagerProvider {

    ParentalControlGlobalToggleManager getToggleManager();
}
