/*
 * Keeps a reference to whichever FragmentActivity is currently resumed and lets callers run code
 * against it, deferring the call when none is. The lifecycle callbacks registered on the
 * Application in the constructor set the reference on resume and clear it on pause, so it is
 * non-null only between those two events. whenActivityAvailable either runs the consumer at once
 * or parks it in a single slot, and the next FragmentActivity resume consumes and clears that
 * slot.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class ActivityTracker {
    /**
     * Only resume and pause do any work; the other callbacks exist because the interface requires
     * them.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // When an activity that is not a FragmentActivity resumes, the reference is cleared,
            // so callers never receive a plain Activity. A parked consumer then stays pending
            // until a FragmentActivity resumes.
            if (activity instanceof FragmentActivity) {
                ActivityTracker.this.resumedActivity = (FragmentActivity) activity;
                if (pendingConsumer != null) {
                    pendingConsumer.accept(resumedActivity);
                    // Clearing the slot after delivery means a parked consumer runs at most once.
                    pendingConsumer = null;
                }
            } else
                ActivityTracker.this.resumedActivity = null;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            ActivityTracker.this.resumedActivity = null;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };
    private FragmentActivity resumedActivity;
    /**
     * There is only one deferred slot, so a second call made while nothing is resumed replaces the
     * first consumer.
     */
    private Consumer pendingConsumer;

    public ActivityTracker(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    public void whenActivityAvailable(Consumer consumer) {
        if (resumedActivity != null) {
            // A resumed activity may still be finishing or have a destroyed fragment manager. In
            // that case the consumer is neither run nor parked.
            if (!resumedActivity.isFinishing() && !resumedActivity.isDestroyed()
                    && !resumedActivity.getSupportFragmentManager().isDestroyed()) {
                consumer.accept(resumedActivity);
            }
        } else
            pendingConsumer = consumer;
    }
}
