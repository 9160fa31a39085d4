/*
 * A Stream, driven by the given looper scheduler and worker, that registers with
 * PlaybackServiceConnector for the activity as soon as it is constructed. Each service delivered
 * to that callback goes through ActivityBindingConsumer, is cast to PlaybackService and is emitted
 * by the static onServiceBound.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.util.reactive.LooperScheduler;
import ru.bellevio.android.iptv.common.util.reactive.SchedulerWorker;
import ru.bellevio.android.iptv.common.util.reactive.Stream;

class ActivityBinding extends Stream {

    final FragmentActivity activity;

    ActivityBinding(LooperScheduler looper, SchedulerWorker taskThread, FragmentActivity activity) {
        super(looper, taskThread);
        this.activity = activity;
        PlaybackServiceConnector.observeService(activity, new ActivityBindingConsumer(this));
    }

    /**
     * Emits the bound service into the binding.
     *
     * @param service the bound service
     */
    public static void onServiceBound(ActivityBinding binding, Object service) {
        binding.emit(service);
    }
}
