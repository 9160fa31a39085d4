/*
 * Forwards each object it accepts to the application's handleActivity after casting it to
 * Activity, so passing anything that is not an Activity throws ClassCastException.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;

import androidx.core.util.Consumer;

public final class ApplicationConsumer implements Consumer {

    private final IptvApplication application;

    public ApplicationConsumer(final IptvApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(final Object o) {
        this.application.handleActivity((Activity) o);
    }
}
