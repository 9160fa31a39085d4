package ru.bellevio.android.iptv.pro;

import b.b.a.c.a.i;

/**
 * Outcome of the licence check of the channels screen. When the licence is not confirmed, the
 * screen stops playing channels.
 */
class ChannelsLicenseCallback implements i {

    private final ChannelsActivity activity;

    ChannelsLicenseCallback(ChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dontAllow(int reason) {
        activity.runOnUiThread(() -> activity.redirecting = true);
    }

    @Override
    public void applicationError(int errorCode) {
        activity.runOnUiThread(() -> activity.redirecting = true);
    }
}
