/*
 * Connects a ProgressController to the playback service and to the app's channel and TVG holders.
 * The constructor builds the controller and its observers. register and unregister then add and
 * remove the observers, and each hands a consumer to PlaybackServiceConnector. bind and unbind
 * hook the controller into the service's event stream. setRecording gives the controller program
 * data for a catchup command.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import java.util.Collections;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.tvg.CurrentProgramPreloaded;
import ru.bellevio.android.iptv.common.tvg.TvgLoader;

/**
 * Binds ProgressController to the playback service and passes program information to it.
 */
public class ProgressBinder {

    private final ProgressController controller;

    private final Observer stateObserver;
    private final Observer playerObserver;
    private final FragmentActivity activity;

    public ProgressBinder(final FragmentActivity activity, final ProgressListener controller) {
        this.activity = activity;
        // The handler runs on the main looper, so the refresh and reset runnables the controller
        // posts always run on the main thread.
        this.controller = new ProgressController(TvgLoader.NO_OP_LISTENER, controller, new Handler(Looper.getMainLooper()));

        // The TVG observer gets the controller, while the codec observer gets this binder.
        playerObserver = new TvgObserver(this.controller);
        stateObserver = new CodecObserver(this);
    }

    public void register() {
        PlaybackServiceConnector.observeService(activity, new ServiceAttachConsumer(this));
        App app = App.getInstance();
        app.getChannelHolder().addObserver(stateObserver);
        app.getTvgHolder().addObserver(playerObserver);
    }

    public ProgressController getController() {
        return controller;
    }

    public void unregister() {
        // Uses a different consumer from register, and removes the same two observer instances
        // that register added.
        PlaybackServiceConnector.observeService(activity, new ServiceBindConsumer(this));
        App app = App.getInstance();
        app.getChannelHolder().removeObserver(stateObserver);
        app.getTvgHolder().removeObserver(playerObserver);
    }

    public void bind(final PlaybackService playbackService) {
        // The controller is added as an event listener before it is attached. The service is
        // passed both as the Context and as the playback service.
        playbackService.addEventListener(controller);
        controller.attach(playbackService, playbackService);
    }

    public void unbind(final PlaybackService playbackService) {
        // Only removes the event listener. The controller keeps the service it was attached to.
        playbackService.removeEventListener(controller);
    }

    public void setRecording(final PlayCommand playCommand) {
        final CatchupOptions catchupOptions;
        // Returns without change for a null command or a channel with no catchup options, so the
        // controller keeps its current program info.
        if (playCommand == null || null == (catchupOptions = playCommand.getChannelOptions().getCatchupOptions())) {
            return;
        }

        // Builds a program holder whose preloaded list has exactly one entry, the catchup program.
        // setProgramInfo then stores it and reselects the provider.
        final CurrentProgramHolder state = new CurrentProgramHolder(playCommand,
                new CurrentProgramPreloaded(playCommand.getChannelOptions(), Collections.singletonList(catchupOptions.getProgram())));
        controller.setProgramInfo(state);
    }
}
