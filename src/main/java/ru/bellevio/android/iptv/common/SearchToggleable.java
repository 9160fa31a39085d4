package ru.bellevio.android.iptv.common;

/**
 * A screen whose channel search can be switched off, e.g. while it shows no channels.
 */
public interface SearchToggleable {

    void setSearchEnabled(boolean enabled);
}
