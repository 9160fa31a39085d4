/*
 * Handler subclass with a NO_EVENT constant of 0 and an inner LifecycleObserver whose methods are
 * bound by annotation to the ON_CREATE and ON_DESTROY events of any lifecycle it is added to.
 */
package ru.bellevio.android.iptv.common.util;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Objects;

public class LifecycleHandler extends Handler {

    public static final int NO_EVENT = 0;

    protected class LifecycleObserverImpl implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            throw new NullPointerException();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Objects.requireNonNull(null);
        }
    }
}
