package ru.bellevio.android.iptv.common;

/**
 * A screen with a frame (ad_frame) that can be shown or removed.
 */
public interface AdVisibilityListener {

    void setAdVisible(boolean isVisible);
}
