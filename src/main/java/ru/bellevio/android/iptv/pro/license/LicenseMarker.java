package ru.bellevio.android.iptv.pro.license;

/**
 * Held by the channels screen for the licence check it started.
 */
public interface LicenseMarker {
}
