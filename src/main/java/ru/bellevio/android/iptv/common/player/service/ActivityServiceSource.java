package ru.bellevio.android.iptv.common.player.service;

import android.os.Looper;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.util.reactive.LooperScheduler;
import ru.bellevio.android.iptv.common.util.reactive.Stream;

public class ActivityServiceSource extends ServiceSource {

    /**
     * Holds the stream of bound services. observe and transform map it to players through
     * ServiceGetter.
     */
    public ActivityServiceSource(Stream service) {
        super(service, service.map(ServiceGetter.instance));
    }

    /**
     * Call on a thread that has a looper, because that looper drives the binding. The stream is
     * wrapped onto the looper PlaybackService runs on (the main one): the subscribers and posted
     * actions touch the controller's views.
     */
    public static ActivityServiceSource create(FragmentActivity activity) {
        LooperScheduler backscheduler = LooperScheduler.forLooper(Looper.myLooper());
        LooperScheduler taskThread = LooperScheduler.forLooper(Looper.getMainLooper());
        Stream service = taskThread.wrap(new ActivityBinding(backscheduler, backscheduler.getWorker(), activity));
        return new ActivityServiceSource(service);
    }

    /**
     * The returned source carries players, not services. consumer sees each player as it passes.
     */
    public ServiceSource observe(Consumer consumer) {
        Stream service = this.service.map(ServiceGetter.instance).peek(consumer);
        return new ServiceSource(service, service);
    }

    /**
     * function receives the player stream, not the service stream.
     */
    public ServiceSource transform(Function function) {
        Stream service = this.service.map(ServiceGetter.instance);
        Stream output = service.transform(function);
        return new ServiceSource(output, service);
    }
}
